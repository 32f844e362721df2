/*
 * Drives an InvoiceApplet hosted against a LoopbackServer. setUp loads two time types and thirteen
 * tab-separated base rows: a project, a phase, a part, two hour rows, two article rows and the
 * invoice sum, expense, VAT, round-off and to-pay rows. Each test then builds the list view with
 * initListView and reads it back through the listed, types and summa helpers. The expected money
 * all follows from these rows: hours 8 × 500 and 2 × 750, articles 3 × 120 and 1 × 200.5, which
 * makes an invoice sum of 6 060.50 before expense and VAT. The OnEventThread rule names no tests,
 * so every test, setUp and tearDown included, runs on the event thread.
 */
import static org.junit.Assert.*;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class InvoiceAppletTest {

	@Rule
	public OnEventThread onEventThread = new OnEventThread();

	private LoopbackServer server;
	private InvoiceApplet applet;
	/**
	 * Format bits for detailed rows plus sums per project, phase and part; tests OR further bits
	 * onto it.
	 */
	private int nDetailed;

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		// The code base points at the loopback server, so whatever the applet posts under
		// /cgi-bin/ ends up in server's request queue.
		applet = AppletHost.start(new InvoiceApplet(), 700, 400, server.codeBase());
		// Time types get ids 1 and 2, and the eighth field of an hour row picks one of them.
		// Drawing (1) therefore counts as normal time and Evening (2) as overtime, which is where
		// the labels of the 39/40/41 rows in the expected listings come from.
		applet.addTimeType("Normal time", 1);
		applet.addTimeType("Overtime", 2);
		// Each row has sixteen tab-separated fields: the third is the line type shown in
		// COL_LINE_TYPE (15 material header, 10 invoice sum, 19 expense), the thirteenth the
		// comment, and the fourteenth and fifteenth amount and price. The expense row's only value
		// is its fixed price of 100.
		String[] rows = {
			"1\t1\t1\t10\t-1\t-1\t0\t0\t\t\t\tP1\tProject Alpha\t\t\t",
			"2\t2\t2\t10\t20\t-1\t0\t0\t\t\t\tF1\tDesign\t\t\t",
			"3\t3\t3\t10\t20\t30\t0\t0\t\t\t\tD1\tSketches\t\t\t",
			"4\t4\t4\t10\t20\t30\t5\t1\th\t\t3010\tAnna\tDrawing\t8\t500\t",
			"5\t5\t4\t10\t20\t30\t5\t2\th\t\t3010\tAnna\tEvening\t2\t750\t",
			"6\t6\t15\t-1\t-1\t-1\t0\t0\t\t\t\t\tMaterial\t\t\t",
			"7\t7\t5\t-1\t-1\t-1\t0\t1\tpcs\tA-100\t3040\tCable\tCable 10 m\t3\t120\t",
			"8\t8\t5\t-1\t-1\t-1\t0\t2\tpcs\tB-7\t3041\tBook\tManual\t1\t200.5\t",
			"9\t9\t10\t-1\t-1\t-1\t0\t0\t\t\t\t\tInvoice sum\t\t\t",
			"10\t10\t19\t-1\t-1\t-1\t0\t0\t\t\t\t\tExpense\t\t100\t",
			"11\t11\t11\t-1\t-1\t-1\t0\t0\t\t\t\t\tVAT\t\t\t",
			"12\t12\t12\t-1\t-1\t-1\t0\t0\t\t\t\t\tRound off\t\t\t",
			"13\t13\t13\t-1\t-1\t-1\t0\t0\t\t\t\t\tTo pay\t\t\t" };
		for (String sRow : rows)
			applet.addBaseRow(sRow);
		applet.listView.setBounds(0, 0, 680, 380);
		nDetailed = applet.FORMAT_DETAILED | applet.FORMAT_SUM_PROJECT | applet.FORMAT_SUM_PHASE | applet.FORMAT_SUM_PART;
	}

	@After
	public void tearDown() {
		AppletHost.close(applet);
		server.stop();
	}

	/** The listed rows as "type comment amount summa", a row a line. */
	private String listed() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < applet.listView.getRowCount(); i++)
			s.append(applet.listView.getText(applet.COL_LINE_TYPE, i)).append(' ')
				.append(applet.listView.getText(applet.COL_COMMENT, i)).append(' ')
				.append(applet.listView.getText(applet.COL_AMOUNT, i)).append(' ')
				.append(applet.listView.getText(applet.COL_SUMMA, i)).append('\n');
		return s.toString();
	}

	/** The listed rows' types, space-separated. */
	private String types() {
		String s = "";
		for (int i = 0; i < applet.listView.getRowCount(); i++)
			s += (i > 0 ? " " : "") + applet.listView.getText(applet.COL_LINE_TYPE, i);
		return s;
	}

	/**
	 * Returns the topmost listed row whose comment matches exactly, so with several "Sum" rows the
	 * part's sum wins. It fails the test rather than returning -1.
	 */
	private int listedRow(String sComment) {
		for (int i = 0; i < applet.listView.getRowCount(); i++)
			if (applet.listView.getText(applet.COL_COMMENT, i).equals(sComment)) return i;
		throw new AssertionError("not listed: " + sComment);
	}

	/**
	 * The summa text as the view formats it, with spaces between thousands; a row without a summa
	 * gives "".
	 */
	private String summa(String sComment) {
		return applet.listView.getText(applet.COL_SUMMA, listedRow(sComment));
	}

	@Test
	public void initListViewInsertsAndComputesTheSums() {
		// Each part, phase and project closes with a header row (35, 34, 33), one sum row per time
		// type (39, 40, 41) and a total (7, 8, 9), innermost level first. VAT is 25 % of 6 060.50
		// + 100 = 6 160.50, which is 1 540.125 and is shown as 1 540.13. The total 6 060.50 + 100
		// + 1 540.13 = 7 700.63 then takes a round-off of 0.37 to give 7 701.00.
		applet.initListView(nDetailed | applet.FORMAT_SUM_TIMETYPE, 0, 0, 25.0, 0.0, 0, "Sum");
		assertEquals("1 Project Alpha  \n2 Design  \n3 Sketches  \n4 Drawing 8.00 \n4 Evening 2.00 \n"
			+ "35 Sketches  \n39 Normal time 8.00 4 000.00\n39 Overtime 2.00 1 500.00\n7 Sum 10.00 5 500.00\n"
			+ "34 Design  \n40 Normal time 8.00 4 000.00\n40 Overtime 2.00 1 500.00\n8 Sum 10.00 5 500.00\n"
			+ "33 Project Alpha  \n41 Normal time 8.00 4 000.00\n41 Overtime 2.00 1 500.00\n9 Sum 10.00 5 500.00\n"
			+ "15 Material  \n5 Cable 10 m 3.00 360.00\n5 Manual 1.00 200.50\n17 Sum Material  560.50\n"
			+ "10 Invoice sum  6 060.50\n19 Expense  100.00\n11 VAT 25 %  1 540.13\n12 Round off  0.37\n"
			+ "13 To pay  7 701.00\n18   \n", listed());
	}

	@Test
	public void formatBitsShowAndHideRows() {
		// Without FORMAT_SUM_TIMETYPE no 39/40/41 rows are listed, and the closing headers 33 to
		// 35 go with them.
		applet.initListView(nDetailed, 0, 0, 25.0, 0.0, 0, "Sum");
		assertEquals("1 2 3 4 4 7 8 9 15 5 5 17 10 19 11 12 13 18", types());
		assertEquals("4 000.00", summa("Drawing"));

		// setListFormat re-lists the same base. With only the project bit set, the project sum is
		// the first row shown, and it carries the project's name as its comment.
		applet.setListFormat(applet.FORMAT_SUM_PROJECT);
		assertEquals("9 15 5 5 17 10 19 11 12 13 18", types());
		assertEquals("Project Alpha", applet.listView.getText(applet.COL_COMMENT, 0));

		// Without FORMAT_DETAILED the hour rows (type 4) are hidden, while the per-time-type sums
		// of part and phase remain. No project sum (9) appears because that bit is off.
		applet.setListFormat(applet.FORMAT_SUM_PART | applet.FORMAT_SUM_PHASE | applet.FORMAT_SUM_TIMETYPE);
		assertEquals("1 2 3 39 39 7 40 40 8 15 5 5 17 10 19 11 12 13 18", types());

		// The article bit puts a type-16 sum row after each article row. The article's own summa
		// goes blank and its sum row, listed at index 10 for Cable, carries 3 × 120 = 360.00.
		applet.setListFormat(nDetailed | applet.FORMAT_SUM_ARTICLE);
		assertEquals("1 2 3 4 4 7 8 9 15 5 16 5 16 17 10 19 11 12 13 18", types());
		assertEquals("", summa("Cable 10 m"));
		assertEquals("Sum", applet.listView.getText(applet.COL_COMMENT, 10));
		assertEquals("360.00", applet.listView.getText(applet.COL_SUMMA, 10));
	}

	@Test
	public void editingAmountOrPriceRecalculates() {
		applet.initListView(nDetailed, 0, 0, 25.0, 0.0, 0, "Sum");
		// Child 0 of the view is its single cell editor, reused for whichever cell setTextField
		// opens.
		TextField txtInFocus = (TextField) applet.listView.getComponent(0);
		applet.listView.setTextField(applet.COL_AMOUNT, listedRow("Drawing"));
		txtInFocus.setText("10");
		// The first edit is committed by an action event, as Enter would do; the second is
		// committed by hideTextField. The test expects both paths to recalculate.
		txtInFocus.dispatchEvent(new ActionEvent(txtInFocus, ActionEvent.ACTION_PERFORMED, "10"));
		applet.listView.setTextField(applet.COL_PRICE, listedRow("Manual"));
		txtInFocus.setText("300");
		applet.listView.hideTextField();
		assertEquals("10.00", applet.listView.getText(applet.COL_AMOUNT, listedRow("Drawing")));
		assertEquals("5 000.00", summa("Drawing"));
		assertEquals("300.00", applet.listView.getText(applet.COL_PRICE, listedRow("Manual")));
		// The new sum is 10 × 500 + 1 500 + 360 + 300 = 7 160.00. Adding the 100 expense and 25 %
		// VAT gives 7 260 × 1.25 = 9 075.00, with nothing left to round.
		assertEquals("7 160.00", summa("Invoice sum"));
		assertEquals("9 075.00", summa("To pay"));
		assertTrue(applet.getItemChanged());
	}

	@Test
	public void deleteAndRemoveRecalculate() {
		applet.initListView(nDetailed, 0, 0, 25.0, 0.0, 0, "Sum");
		// deleteBaseRow and removeBaseRow take an index into the base list, so the listed row is
		// mapped through getBaseIndex first.
		int nBase = applet.getBaseIndex(listedRow("Manual"));
		// A deleted row stays in the base list as LINE_DELETED with its amount cleared, and the
		// invoice sum drops by 200.50 to 5 860.00.
		applet.deleteBaseRow(nBase);
		assertEquals(applet.LINE_DELETED, applet.getType(nBase));
		assertEquals("", applet.listBase.getText(applet.COL_AMOUNT, nBase));
		assertEquals("5 860.00", summa("Invoice sum"));
		assertTrue(applet.getItemChanged());

		// Removing Evening takes off 1 500 (4 360.00) and lowers the part's hour sum from 10 to 8.
		applet.removeBaseRow(applet.getBaseIndex(listedRow("Evening")));
		assertEquals("4 360.00", summa("Invoice sum"));
		assertEquals("8.00", applet.listView.getText(applet.COL_AMOUNT, listedRow("Sum")));
	}

	@Test
	public void expenseAsPercentOrFixedAmount() {
		// The fifth argument, a 10 % expense, replaces the fixed 100 and labels the row "Expense
		// 10 %": 10 % of 6 060.50 is 606.05. VAT is 25 % of 6 666.55 = 1 666.6375, shown as 1
		// 666.64. The total 8 333.19 is rounded by -0.19 to 8 333.00.
		applet.initListView(nDetailed, 0, 0, 25.0, 10.0, 0, "Sum");
		assertEquals("606.05", summa("Expense 10 %"));
		assertEquals("1 666.64", summa("VAT 25 %"));
		assertEquals("-0.19", summa("Round off"));
		assertEquals("8 333.00", summa("To pay"));
		// Going back to a 0 % expense leaves the expense empty instead of restoring the fixed 100.
		// That makes 6 060.50 + 1 515.13 = 7 575.63, rounded up to 7 576.00.
		applet.calculateAll(25.0, 0.0);
		assertEquals("", summa("Expense"));
		assertEquals("7 576.00", summa("To pay"));
		// Rebuilding with 10 % and then with 0 % is expected not to bring the 100 back either.
		applet.initListView(nDetailed, 0, 0, 25.0, 10.0, 0, "Sum");
		applet.initListView(nDetailed, 0, 0, 25.0, 0.0, 0, "Sum");
		assertEquals("", summa("Expense"));
		assertEquals("7 576.00", summa("To pay"));
	}

	@Test
	public void materialAddedAsTime() {
		// With SETTING_ADD_MATERIAL_TIME no material sum row (17) is listed. The part's Sum row,
		// the sixth line of the listing, shows no hour amount but still 5 500.00, and the invoice
		// sum stays 6 060.50.
		applet.initListView(nDetailed, 0, 0, 25.0, 0.0, applet.SETTING_ADD_MATERIAL_TIME, "Sum");
		assertEquals("1 2 3 4 4 7 8 9 15 5 5 10 19 11 12 13 18", types());
		assertEquals("7 Sum  5 500.00", listed().split("\n")[5]);
		assertEquals("6 060.50", summa("Invoice sum"));
		// Unlike the same format without this setting, where both article rows stayed, only the
		// material header 15 remains here.
		applet.setListFormat(applet.FORMAT_SUM_PROJECT);
		assertEquals("9 15 10 19 11 12 13 18", types());
	}

	@Test
	public void updateBaseAndListview2tablePost() throws Exception {
		applet.initListView(nDetailed, 0, 0, 25.0, 0.0, 0, "Sum");
		// updateBase appends its argument to the posted form. server.next waits up to ten seconds
		// for the request.
		applet.updateBase("&InvoiceID=3");
		LoopbackServer.Request request = server.next();
		assertEquals("/cgi-bin/PM_Invoice.cgi", request.sPath);
		assertTrue(request.sBody.startsWith("Code=5&InvoiceID=3&IsApplet=1&ColumnCount=16&RowCount="));
		List<String> rows = request.values("Row");
		assertEquals(14, rows.size());
		// Index 10 is the VAT row, base id 11, so the thirteen base rows come first among the
		// fourteen posted. Each cell carries a leading digit 1; the amount is posted as 1.0, the
		// price unformatted and the summa formatted. Afterwards the VAT row's amount in the base
		// is empty again.
		assertEquals("111\t111\t111\t1-1\t1-1\t1-1\t10\t10\t1\t1\t1\t1\t1VAT 25 %\t11.0\t11540.13\t11 540.13", rows.get(10));
		assertEquals("", applet.listBase.getText(applet.COL_AMOUNT, applet.getBaseIndex(listedRow("VAT 25 %"))));

		// With 10 rows a page, the 18 listed rows go out as PageRows 10 and 10 with PageCount 2.
		// The 19 posted rows are a label row plus the 18.
		applet.listview2table("&Title=Invoice", 10);
		request = server.next();
		assertEquals("/cgi-bin/PM_Listview2table.cgi", request.sPath);
		assertTrue(request.sBody.startsWith("IsInvoice=1&FillPage=1&Title=Invoice&Width="));
		assertEquals(List.of("10", "10"), request.values("PageRows"));
		assertEquals(List.of("2"), request.values("PageCount"));
		assertEquals(List.of("18"), request.values("RowCount"));
		assertEquals(19, request.values("Row").size());
	}
}
