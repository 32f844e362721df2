/*
 * Hosts a ListApplet on a LoopbackServer, with a three-column list of two rows, a bold first
 * label, an editable first column and an italic, underlined second row. The tests check that an
 * edit through the cell editor marks the applet changed, that getTable posts the list with its
 * layout to the table script and reads the answer, and how double2string formats numbers. Every
 * test runs on the event thread through OnEventThread.
 */
import static org.junit.Assert.*;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ListAppletTest {

	@Rule
	public OnEventThread onEventThread = new OnEventThread();

	private LoopbackServer server;
	private ListApplet applet;

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		applet = AppletHost.start(new ListApplet(), 500, 300, server.codeBase());
		applet.initListView(3);
		applet.listView.setBounds(0, 0, 480, 200);
		applet.listView.setLabels("Name\tCity\tAmount");
		applet.listView.setLabelFont(0, ListView.BOLD);
		applet.listView.setColumnEditable(0, true);
		applet.listView.setColumnAlignment(1, ListView.CENTER);
		applet.listView.setColumnAlignment(2, ListView.RIGHT);
		applet.addRow("Anna\tMalmö\t1 200.50");
		applet.addRow("Bertil\tLund & Co\t75.00");
		applet.listView.setRowFont(1, ListView.ITALIC | ListView.UNDERLINE);
	}

	@After
	public void tearDown() {
		AppletHost.close(applet);
		server.stop();
	}

	@Test
	public void editThroughTheCellEditorSetsChanged() {
		// Filling the list with addRow in setUp is expected to leave the changed flag off.
		assertFalse(applet.getItemChanged());
		// setTextField takes the column first and then the row, so this opens the editor on
		// Bertil's name.
		applet.listView.setTextField(0, 1);
		TextField txtInFocus = (TextField) applet.listView.getComponent(0);
		txtInFocus.setText("Berit");
		txtInFocus.dispatchEvent(new ActionEvent(txtInFocus, ActionEvent.ACTION_PERFORMED, "Berit"));
		assertEquals("Berit", applet.listView.getText(0, 1));
		assertTrue(applet.getItemChanged());
	}

	@Test
	public void getTablePostsTheListAndReadsTheTable() throws Exception {
		server.sAnswer = "<table>\n";
		// The title is encoded by the applet and decoded here as ISO-8859-1, so åäö must survive
		// the round trip.
		applet.getTable("Title=" + applet.encode("Kunder åäö"));
		LoopbackServer.Request request = server.next();
		assertEquals("/cgi-bin/PM_Listview2table.cgi", request.sPath);
		assertEquals(Arrays.asList("Kunder åäö"), request.values("Title"));
		assertEquals(Arrays.asList("3"), request.values("ColumnCount"));
		assertEquals(Arrays.asList("2"), request.values("RowCount"));
		assertEquals(Arrays.asList("80", "80", "304"), request.values("Width"));
		assertEquals(Arrays.asList("left", "center", "right"), request.values("Align"));
		// The label row is posted first. Each cell starts with a font digit: 1 for the bold "Name"
		// label, 6 for the italic and underlined row 1, and 0 elsewhere.
		assertEquals(Arrays.asList("1Name\t0City\t0Amount", "0Anna\t0Malmö\t01 200.50",
			"6Bertil\t6Lund & Co\t675.00"), request.values("Row"));
		// ö is posted as the single ISO-8859-1 byte %F6, not as a UTF-8 pair.
		assertTrue(request.sBody.contains("Malm%F6"));
		// waitForAnswer polls for up to ten seconds. The reader is expected to report "OK" and
		// then hand out the answer's first line.
		assertEquals("OK", LoopbackServer.waitForAnswer(applet.cgiReader));
		assertEquals("<table>", applet.cgiReader.readLine());
	}

	@Test
	public void double2stringGroupsDigits() {
		assertEquals("1 234 567.89", applet.double2string(1234567.891, 2));
		assertEquals("-1 234.50", applet.double2string(-1234.5, 2));
		assertEquals("-123", applet.double2string(-123.4, 0));
		assertEquals("0.05", applet.double2string(0.05, 2));
		// Zero formats as an empty string rather than "0.00".
		assertEquals("", applet.double2string(0, 2));
	}
}
