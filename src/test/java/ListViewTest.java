/*
 * Tests a bare ListView inside a null-layout Frame. It covers sorting, selection and the cell
 * editor as rows are inserted, removed and sorted, as well as item events, painting of short rows
 * and hidden views, number parsing and keyboard navigation. setUp records each item event's state
 * change in events, and keeps the view's child 0, its cell editor, in txtInFocus. All tests but
 * the two named in the rule run on the event thread; those two drive RobotUser, whose waiting
 * needs another thread.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ListViewTest {

	@Rule
	public OnEventThread onEventThread = new OnEventThread("tabAndEnterMoveToTheNextEditableCell",
		"clickGivesFocusAndEndScrollsToTheLastRow");

	private Frame frame;
	private ListView listView;
	private TextField txtInFocus;
	private final List<Integer> events = new ArrayList<Integer>();

	@Before
	public void setUp() {
		frame = new Frame("ListViewTest");
		frame.setLayout(null);
		frame.setBounds(0, 0, 460, 260);
		listView = new ListView(3);
		frame.add(listView);
		frame.setVisible(true);
		listView.setBounds(0, 0, 400, 200);
		// The state change of each ItemEvent is recorded, so tests can look for DESELECTED or
		// TEXT_CHANGED among them.
		listView.addItemListener(e -> events.add(e.getStateChange()));
		txtInFocus = (TextField) listView.getComponent(0);
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	private void addRows(String... rows) {
		for (String sRow : rows)
			listView.addRow(sRow);
	}

	private String column(int nColumn) {
		String s = "";
		for (int i = 0; i < listView.getRowCount(); i++)
			s += (i > 0 ? "," : "") + listView.getText(nColumn, i);
		return s;
	}

	@Test
	public void sortsTextAndNumbersBothWays() {
		addRows("pear\t10", "Apple\t2", "banana\t33", "cherry\t7");
		// The results show the call order sort(column, numeric, ascending). Text order ignores
		// case, putting "Apple" before "banana", while numeric order puts 7 before 10 where text
		// order would not.
		listView.sort(0, false, true);
		assertEquals("Apple,banana,cherry,pear", column(0));
		listView.sort(0, false, false);
		assertEquals("pear,cherry,banana,Apple", column(0));
		listView.sort(1, true, true);
		assertEquals("2,7,10,33", column(1));
		listView.sort(1, true, false);
		assertEquals("33,10,7,2", column(1));
	}

	@Test
	public void sortKeepsTheOpenEditAndTheSelectionWithTheirRows() {
		addRows("pear", "Apple", "banana", "cherry");
		listView.setColumnEditable(0, true);
		// An edit is opened on "cherry" (row 3) and row 1 ("Apple") is selected before sorting.
		// Afterwards the edit is expected on row 2, where "date" sorts to, and the selection on
		// row 0, where Apple now sits.
		listView.setTextField(0, 3);
		txtInFocus.setText("date");
		listView.setSelected(true, 1);
		listView.sort(0, false, true);
		listView.hideTextField();
		assertEquals("Apple,banana,date,pear", column(0));
		assertArrayEquals(new int[] { 0 }, listView.getSelectedIndexes());
		assertEquals(2, listView.getRowInFocus());
	}

	@Test
	public void selectionFollowsInsertAndRemove() {
		addRows("a", "b", "c", "d");
		listView.setSelected(true, 1);
		listView.setSelected(true, 3);
		// Inserting at 2 shifts the selected row 3 to 4, and removing row 0 turns 1 and 4 into 0
		// and 3. Removing the selected row 0 then leaves only 2 and fires DESELECTED.
		listView.insertRow(2, "x");
		assertArrayEquals(new int[] { 1, 4 }, listView.getSelectedIndexes());
		listView.removeRow(0);
		assertArrayEquals(new int[] { 0, 3 }, listView.getSelectedIndexes());
		listView.removeRow(0);
		assertArrayEquals(new int[] { 2 }, listView.getSelectedIndexes());
		assertEquals(ListView.DESELECTED, (int) events.get(events.size() - 1));
		listView.setSelectedAll(false);
		// No selection gives null, not an empty array.
		assertNull(listView.getSelectedIndexes());
	}

	@Test
	public void textChangedOnlyWhenTheTextChanged() {
		addRows("a\tb\tc");
		listView.setColumnEditable(1, true);
		listView.setTextField(1, 0);
		// Opening and closing the editor without typing must fire no TEXT_CHANGED.
		listView.hideTextField();
		assertFalse(events.contains(ListView.TEXT_CHANGED));
		listView.setTextField(1, 0);
		txtInFocus.setText("new");
		listView.hideTextField();
		assertEquals("new", listView.getText(1, 0));
		assertTrue(events.contains(ListView.TEXT_CHANGED));
	}

	@Test
	public void openEditIsCommittedToItsOwnRow() {
		addRows("r0", "r1", "r2", "r3", "r4", "r5", "r6");
		listView.setColumnEditable(0, true);
		listView.setTextField(0, 5);
		txtInFocus.setText("edited");
		// Removing row 2, above the open edit, moves "r5" from row 5 to row 4. The pending text is
		// expected there and not on "r6", which is now at 5.
		listView.removeRow(2);
		assertEquals("edited", listView.getText(0, 4));
		assertEquals("r6", listView.getText(0, 5));

		listView.setTextField(0, 5);
		txtInFocus.setText("last");
		// Removing the edited row itself hides the editor and drops its text, and the row count
		// falls from 6 to 5.
		listView.removeRow(5);
		assertEquals(5, listView.getRowCount());
		assertFalse(txtInFocus.isVisible());
	}

	@Test
	public void enterAndClicksOutsideEditableCellsOpenNoEditor() {
		// The same Enter press is tried twice, first on an empty view and then on a row with no
		// editable column.
		KeyEvent enter = new KeyEvent(listView, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
		listView.keyPressed(enter);
		addRows("a\tb\tc");
		listView.keyPressed(enter);
		assertFalse(txtInFocus.isVisible());
		listView.setColumnEditable(2, true);
		listView.setColumnWidth(2, 80);
		// The click at x 350, y 30 is expected to miss the editable column 2, which was just given
		// a width of 80, so no editor opens.
		listView.mousePressed(new MouseEvent(listView, MouseEvent.MOUSE_PRESSED, 0, 0, 350, 30, 1, false));
		assertFalse(txtInFocus.isVisible());
	}

	@Test
	public void shortRowsAndViewsSizedBeforeTheyAreShownArePainted() {
		// A row given one value in a three-column view must still paint.
		listView.addRow(new ListRow(listView, new String[] { "a" }));
		listView.paint(listView.getGraphics());
		// This view is added after the frame is shown and sized before it is ever displayed.
		// Painted into an image, it is expected to show light gray at pixel (30, 5).
		ListView hidden = new ListView(2);
		hidden.setBounds(0, 0, 200, 100);
		frame.add(hidden);
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		hidden.paint(image.getGraphics());
		assertEquals(Color.lightGray.getRGB(), image.getRGB(30, 5));
	}

	@Test
	public void textAsDoubleIgnoresSpacesAndTakesComma() {
		// Spaces are dropped and a comma counts as the decimal point, so "1 234,5" is 1234.5; text
		// that is no number gives 0.
		addRows("1 234,5\tabc\t-7.25");
		assertEquals(1234.5, listView.getTextAsDouble(0, 0), 0);
		assertEquals(0, listView.getTextAsDouble(1, 0), 0);
		assertEquals(-7.25, listView.getTextAsDouble(2, 0), 0);
	}

	@Test
	public void tabAndEnterMoveToTheNextEditableCell() throws Exception {
		addRows("a\tb\tc", "d\te\tf");
		listView.setColumnEditable(0, true);
		listView.setColumnEditable(2, true);
		RobotUser user = new RobotUser();
		listView.setTextField(0, 0);
		user.click(txtInFocus, 5, 5);
		// Selecting all first makes the typed 1 replace "a". The trace then runs: Tab moves to
		// column 2, where 2 is typed; Enter moves to the first editable cell of row 1, where 3 is
		// typed; Shift-Tab goes back to column 2 of row 0, where 4 replaces the 2.
		txtInFocus.selectAll();
		user.type(KeyEvent.VK_1, KeyEvent.VK_TAB);
		user.type(KeyEvent.VK_2, KeyEvent.VK_ENTER);
		user.type(KeyEvent.VK_3);
		user.shiftTab();
		user.type(KeyEvent.VK_4);
		listView.hideTextField();
		assertEquals("1\tb\t4|3\te\tf", listView.getTexts(0, "\t") + "|" + listView.getTexts(1, "\t"));
	}

	@Test
	public void clickGivesFocusAndEndScrollsToTheLastRow() throws Exception {
		for (int i = 0; i < 40; i++)
			listView.addRow("row " + i);
		// Child 2 of the view is its vertical scrollbar.
		Scrollbar scrollVertical = (Scrollbar) listView.getComponent(2);
		RobotUser user = new RobotUser();
		// The real click gives the view keyboard focus, so that End and Home reach it.
		user.click(listView, 40, 50);
		user.type(KeyEvent.VK_END);
		assertTrue(scrollVertical.getValue() > 0);
		// End scrolls to the largest value an AWT Scrollbar allows, its maximum less the visible
		// amount.
		assertEquals(scrollVertical.getMaximum() - scrollVertical.getVisibleAmount(), scrollVertical.getValue());
		user.type(KeyEvent.VK_HOME);
		assertEquals(0, scrollVertical.getValue());
	}
}
