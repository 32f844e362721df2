/*
 * Runs GantApplet in AppletHost against a LoopbackServer and checks its GantView. setUp gives two
 * members 480 minutes on every weekday and nine rows: phase 1 with parts 10 and 11, and phase 2
 * with part 20, each part holding its member bars. Each test calls initProject with its own date
 * format, calendar type, adjust flags and calculation type. It then changes rows by edits, drags
 * or keys and reads every row back as start, end and minutes.
 */
import static org.junit.Assert.*;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class GantAppletTest {

	@Rule
	public OnEventThread onEventThread = new OnEventThread("tabAndEnterInTheCellEditor",
		"clickGivesFocusAndArrowsScroll");

	private LoopbackServer server;
	private GantApplet applet;
	private GantView view;

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		applet = AppletHost.start(new GantApplet(), 900, 400, server.codeBase());
		view = applet.gantView;
		view.setColumnLabels("Text", "From", "Until", "Hours", "Load");
		view.setCheckboxLabels("Day", "Week", "Month");
		view.setMonthNames("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
		view.setDayNames("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat");
		for (int nUser = 5; nUser <= 6; nUser++) {
			view.addProjectMember(nUser);
			for (LocalDate d = LocalDate.of(2027, 3, 1); d.isBefore(LocalDate.of(2027, 5, 1)); d = d.plusDays(1))
				view.addMemberTimes((int) d.toEpochDay(), d.getDayOfWeek().getValue() < 6 ? 480 : 0, 0);
		}
		// Part -1 is a phase row and member 0 a phase or part row. Part 10 spans a later week than
		// its member's bar.
		view.addRow(1, -1, 0, "Design", "2027-03-08", "2027-03-12", 0);
		view.addRow(1, 10, 0, "Sketches", "2027-03-08", "2027-03-12", 0);
		view.addRow(1, 10, 5, "Anna", "2027-03-01", "2027-03-05", 2400);
		view.addRow(1, 11, 0, "Drawings", "2027-03-15", "2027-03-19", 0);
		view.addRow(1, 11, 5, "Anna", "2027-03-15", "2027-03-19", 600);
		view.addRow(1, 11, 6, "Bo", "2027-03-17", "2027-03-26", 600);
		view.addRow(2, -1, 0, "Build", "2027-03-29", "2027-04-09", 0);
		view.addRow(2, 20, 0, "Frame", "2027-03-29", "2027-04-09", 0);
		view.addRow(2, 20, 6, "Bo", "2027-03-29", "2027-04-02", 1200);
	}

	@After
	public void tearDown() {
		AppletHost.close(applet);
		server.stop();
	}

	private void init(int nDateFormat, int nCalendarType, boolean bAdjustTop, boolean bAdjustSub, int nCalculateType) {
		view.initProject(7, "Project", "2027-03-01", "2027-04-30", nDateFormat, 0, 1, 4, nCalendarType,
			true, true, true, true, bAdjustTop, bAdjustSub, true, nCalculateType);
	}

	/** Every row as "Start End Time", from what saveProject would post with overwrite. */
	private List<String> rows() {
		// Overwrite makes the post include every row, not only changed ones. It is switched off
		// again so later calls still send changes only. Each Start= field is followed by End= and
		// Time=, whose prefixes are cut off.
		view.setOverwrite(true);
		String[] fields = view.getPostParameter().split("&");
		view.setOverwrite(false);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < fields.length; i++)
			if (fields[i].startsWith("Start="))
				list.add(fields[i].substring(6) + " " + fields[i + 1].substring(4) + " " + fields[i + 2].substring(5));
		return list;
	}

	private int x(int nViewX) {
		// Turns an x in the right view's own coordinates into a component x: past the left view
		// plus one pixel, minus the horizontal scroll offset.
		return view.getLeftViewWidth() + 1 - view.getRightViewOffset() + nViewX;
	}

	private int dayX(String sDate) {
		// Pixels per day are the right view's width divided by the calendar's days counted
		// inclusively, in integer division. An 84-day calendar 840 pixels wide gives 10 per day.
		int nPixelsPerDay = view.getRightViewWidth() / (int) (LocalDate.parse(view.getCalendarEnd()).toEpochDay()
			- LocalDate.parse(view.getCalendarStart()).toEpochDay() + 1);
		return (int) (LocalDate.parse(sDate).toEpochDay() - LocalDate.parse(view.getCalendarStart()).toEpochDay()) * nPixelsPerDay;
	}

	/** Presses on row nIndex at view x nFrom, drags to nTo and moves on, as the mouse does. */
	private void drag(int nIndex, int nFrom, int nTo) {
		// Rows are 20 pixels high below a 57-pixel top. The first move puts the pointer at the
		// start point, the drag holds button 1, and the last move without a button follows it. No
		// press or release is sent.
		int y = nIndex * 20 + 57;
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, x(nFrom), y, 0, false));
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x(nTo), y, 0, false));
		view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, x(nTo), y, 0, false));
	}

	private void edit(int nColumn, int nIndex, String sText) {
		// The cell editor is the view's child 0, and hideTextField takes its text into the row.
		view.setTextField(nColumn, nIndex);
		((TextField) view.getComponent(0)).setText(sText);
		view.hideTextField();
	}

	private boolean isLocked(int nIndex) throws Exception {
		java.lang.reflect.Method getRow = GantView.class.getDeclaredMethod("getRow", int.class);
		getRow.setAccessible(true);
		return ((GantView.GantRow) getRow.invoke(view, nIndex)).bLocked;
	}

	@Test
	public void initProjectCoversMembersAndAddsTimes() {
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		// After init, each part and phase covers its sub-rows and holds their summed minutes. Part
		// 10 widens back to its member's earlier week, and part 11 gets 600 + 600. Phase 1 gets
		// 2400 + 1200 = 3600, and the project 4800.
		assertEquals(List.of("2027-03-01 2027-03-26 3600", "2027-03-01 2027-03-12 2400", "2027-03-01 2027-03-05 2400",
			"2027-03-15 2027-03-26 1200", "2027-03-15 2027-03-19 600", "2027-03-17 2027-03-26 600",
			"2027-03-29 2027-04-09 1200", "2027-03-29 2027-04-09 1200", "2027-03-29 2027-04-02 1200"), rows());
		assertEquals(4800, view.getProjectTime());
		assertEquals("2027-04-09", view.getLastDate());

		view.setAdjustmentTop(true);
		// With top adjustment on, parents also shrink to their sub-rows, so part 10 and all of
		// phase 2 end with their member bars.
		assertEquals(List.of("2027-03-01 2027-03-26 3600", "2027-03-01 2027-03-05 2400", "2027-03-01 2027-03-05 2400",
			"2027-03-15 2027-03-26 1200", "2027-03-15 2027-03-19 600", "2027-03-17 2027-03-26 600",
			"2027-03-29 2027-04-02 1200", "2027-03-29 2027-04-02 1200", "2027-03-29 2027-04-02 1200"), rows());
	}

	@Test
	public void postParameterSendsChangedRowsOnlyOrAllWithOverwrite() {
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		String sPost = view.getPostParameter();
		assertTrue(sPost.startsWith("Code=2&TimeStamp=0&ProjectID=7&Phase=1&Part=-1&User=0&Start=2027-03-01&End=2027-03-26&Time=3600"));
		// init changed five rows (phase 1, part 10, part 11, phase 2 and part 20), so five Time
		// fields go out without member times. A second call sends only the header, as nothing
		// changed since the first.
		assertEquals(5, sPost.split("&Time=").length - 1);
		assertFalse(sPost.contains("MTime"));
		assertEquals("Code=2&TimeStamp=0&ProjectID=7", view.getPostParameter());

		view.setOverwrite(true);
		sPost = view.getPostParameter();
		assertTrue(sPost.startsWith("Code=2&Overwrite=1&"));
		assertEquals(9, sPost.split("&Time=").length - 1);
		assertEquals(23, sPost.split("&MTime=").length - 1);
		assertTrue(sPost.contains("&User=5&Start=2027-03-01&End=2027-03-05&Time=2400&MPhase=1&MPart=10&MUser=5&MDate=2027-03-01&MTime=480&"));
	}

	@Test
	public void saveProjectPostsTheChanges() throws Exception {
		GantApplet notStarted = new GantApplet();
		assertFalse(notStarted.isReady());
		// An applet that was never started is not ready, and its reader thread is stopped so it
		// does not outlive the test.
		notStarted.cgiReader.stopThread();
		assertTrue(applet.isReady());
		applet.stop();
		applet.start();
		assertSame(applet, view.getParent());
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		server.sAnswer = "Kept\n";
		applet.saveProject("abc");
		LoopbackServer.Request request = server.next();
		assertEquals("/cgi-bin/PM_GantView.cgi", request.sPath);
		assertTrue(request.sBody.startsWith("Code=2&TimeStamp=0&ProjectID=7&Phase=1"));
		// The post goes to PM_GantView.cgi and carries the argument as its last parameter, Cookie.
		assertTrue(request.sBody.endsWith("&Cookie=abc"));
		assertEquals("OK", LoopbackServer.waitForAnswer(applet.cgiReader));
		assertEquals("Kept", applet.cgiReader.readLine());
	}

	@Test
	public void editDatesInEachLayout() {
		TextField textField = (TextField) view.getComponent(0);
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		view.setTextField(1, 2);
		// The editor shows a date as six digits in the layout's order, year first here. Typing six
		// digits in the current layout's order sets the date.
		assertEquals("270301", textField.getText());
		edit(1, 2, "270302");
		init(GantView.DD_MM_YYYY, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		view.setTextField(2, 2);
		assertEquals("050327", textField.getText());
		edit(2, 2, "080327");
		init(GantView.MM_DD_YYYY | GantView.DATE_SLASH, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		edit(1, 4, "031627");
		List<String> rows = rows();
		assertEquals("2027-03-02 2027-03-08 2400", rows.get(2));
		assertEquals("2027-03-16 2027-03-19 600", rows.get(4));
		// Part 10 keeps its span, as the changed member bar still lies inside it.
		assertEquals("2027-03-01 2027-03-12 2400", rows.get(1));
		// Four digits are not taken: the row keeps its start and the editor is hidden.
		edit(1, 4, "0320");
		assertEquals("2027-03-16 2027-03-19 600", rows().get(4));
		assertFalse(textField.isVisible());
	}

	@Test
	public void enterAndClickBelowTheRowsOpenNoEditor() {
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		TextField textField = (TextField) view.getComponent(0);
		// Enter with no cell chosen opens no editor. Neither does a click in column 1 below the
		// last of the nine rows.
		view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertFalse(textField.isVisible());
		view.setTextField(1, 0);
		int x = textField.getX() + 5;
		view.hideTextField();
		view.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, 12 * 20 + 57, 1, false));
		assertFalse(textField.isVisible());
	}

	@Test
	public void editHoursAddToTop() {
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		// Add-to-top: 30 hours are 1800 minutes, so part 11 gains 600, split evenly over its two
		// members (600 to 900 each). Phase 1 and the project gain 600 too.
		edit(3, 3, "30");
		List<String> rows = rows();
		assertEquals("2027-03-01 2027-03-26 4200", rows.get(0));
		assertEquals("2027-03-15 2027-03-26 1800", rows.get(3));
		assertEquals("2027-03-15 2027-03-19 900", rows.get(4));
		assertEquals("2027-03-17 2027-03-26 900", rows.get(5));
		assertEquals(5400, view.getProjectTime());
		// '10:30' is read as 630 minutes. The member's part and phase 2 become 630, so the project
		// is 4200 + 630.
		edit(3, 8, "10:30");
		assertEquals("2027-03-29 2027-04-09 630", rows().get(6));
		assertEquals(4830, view.getProjectTime());
	}

	@Test
	public void editHoursKeepTop() throws Exception {
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_KEEP_TOP);
		// Keep-top: the member set to 900 minutes leaves part 11 at 1200, so the other member gets
		// the remaining 300. Those three rows are locked.
		edit(3, 4, "15");
		List<String> rows = rows();
		assertEquals("2027-03-15 2027-03-26 1200", rows.get(3));
		assertEquals("2027-03-15 2027-03-19 900", rows.get(4));
		assertEquals("2027-03-17 2027-03-26 300", rows.get(5));
		assertTrue(isLocked(4) && isLocked(5) && isLocked(3));

		// Setting the calculation type again unlocks part 11.
		view.setCalculateType(GantView.CALC_KEEP_TOP);
		assertFalse(isLocked(3));
		// Part 10 set to 1200 leaves phase 1 at 3600, so part 11 gets 2400. Its members scale from
		// 900 and 300 to 1800 and 600, keeping their ratio.
		edit(3, 1, "20");
		rows = rows();
		assertEquals("2027-03-01 2027-03-26 3600", rows.get(0));
		assertEquals("2027-03-01 2027-03-12 1200", rows.get(1));
		assertEquals("2027-03-01 2027-03-05 1200", rows.get(2));
		assertEquals("2027-03-15 2027-03-26 2400", rows.get(3));
		assertEquals("2027-03-15 2027-03-19 1800", rows.get(4));
		assertEquals("2027-03-17 2027-03-26 600", rows.get(5));
		assertEquals(4800, view.getProjectTime());
		assertTrue(isLocked(0) && isLocked(1) && isLocked(3));
	}

	@Test
	public void draggingMovesAndResizesBars() {
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		int nStart = dayX("2027-03-01"), nEnd = dayX("2027-03-06"), nDay = dayX("2027-03-02") - nStart;
		// A 1-pixel drag moves nothing. Dragging from inside the bar by one day's width moves
		// start and end together.
		drag(2, nStart + 17, nStart + 18);
		assertEquals("2027-03-01 2027-03-05 2400", rows().get(2));
		drag(2, nStart + 17, nStart + 17 + nDay);
		assertEquals("2027-03-02 2027-03-06 2400", rows().get(2));
		// Pressing just inside the left edge and dragging back a day moves only the start. The
		// right edge likewise moves only the end, once the drag reaches a whole day.
		drag(2, nStart + nDay + 1, nStart + 2);
		assertEquals("2027-03-01 2027-03-06 2400", rows().get(2));
		drag(2, nEnd + nDay - 1, nEnd + nDay);
		assertEquals("2027-03-01 2027-03-06 2400", rows().get(2));
		drag(2, nEnd + nDay - 1, nEnd + 2 * nDay - 1);
		assertEquals("2027-03-01 2027-03-07 2400", rows().get(2));

		int nPart = dayX("2027-03-15");
		// Dragging part 11 a day moves it with both its member bars, and phase 1 grows by a day at
		// its end.
		drag(3, nPart + 20, nPart + 20 + nDay);
		List<String> rows = rows();
		assertEquals("2027-03-16 2027-03-27 1200", rows.get(3));
		assertEquals("2027-03-16 2027-03-20 600", rows.get(4));
		assertEquals("2027-03-18 2027-03-27 600", rows.get(5));
		assertEquals("2027-03-01 2027-03-27 3600", rows.get(0));
	}

	@Test
	public void resizingFollowsTheAdjustRules() {
		init(GantView.YYYY_MM_DD, GantView.WEEK, true, true, GantView.CALC_ADD_TO_TOP);
		int nDay = dayX("2027-03-02") - dayX("2027-03-01");
		int nEnd = dayX("2027-03-06");
		// With both adjust flags set, pulling a member's end back two days pulls its part's end
		// along.
		drag(2, nEnd - 1, nEnd - 1 - 2 * nDay);
		List<String> rows = rows();
		assertEquals("2027-03-01 2027-03-03 2400", rows.get(2));
		assertEquals("2027-03-01 2027-03-03 2400", rows.get(1));

		int nPhaseStart = dayX("2027-03-29");
		// Moving phase 2's start two days later also moves the starts of its part and member,
		// while the ends stay.
		drag(6, nPhaseStart + 1, nPhaseStart + 1 + 2 * nDay);
		rows = rows();
		assertEquals("2027-03-31 2027-04-02 1200", rows.get(6));
		assertEquals("2027-03-31 2027-04-02 1200", rows.get(7));
		assertEquals("2027-03-31 2027-04-02 1200", rows.get(8));
	}

	@Test
	public void calendarStartAndEndPerType() {
		init(GantView.YYYY_MM_DD, GantView.DAY, false, false, GantView.CALC_ADD_TO_TOP);
		// Here the day and week calendars start two weeks before the project and end nine days
		// after it. The month calendar takes whole months, one before and one after.
		assertEquals("2027-02-15 2027-05-09", view.getCalendarStart() + " " + view.getCalendarEnd());
		view.setCalendarType(GantView.MONTH);
		assertEquals("2027-02-01 2027-05-31", view.getCalendarStart() + " " + view.getCalendarEnd());
		view.setCalendarType(GantView.WEEK);
		assertEquals("2027-02-15 2027-05-09", view.getCalendarStart() + " " + view.getCalendarEnd());
	}

	@Test
	public void weekNumbersFollowFirstDayAndMinimalDays() throws Exception {
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		java.lang.reflect.Field calendar = GantView.class.getDeclaredField("calendar");
		calendar.setAccessible(true);
		java.lang.reflect.Method getWeekNumber = GantView.class.getDeclaredMethod("getWeekNumber");
		getWeekNumber.setAccessible(true);
		// Each pair is a first weekday (0 Sunday, 1 Monday, 6 Saturday) and the minimal days in
		// the first week; 1 and 4 is the ISO 8601 rule.
		int[][] settings = { { 1, 4 }, { 0, 1 }, { 6, 1 }, { 1, 7 } };
		for (int[] setting : settings) {
			view.setFirstWeekDay(setting[0]);
			view.setMinimalDaysInFirstWeek(setting[1]);
			java.time.temporal.WeekFields weekFields = java.time.temporal.WeekFields.of(
				java.time.DayOfWeek.SUNDAY.plus(setting[0]), setting[1]);
			// Every day over seven years is checked against java.time's week numbering. The
			// private calendar is set to that day by reflection before getWeekNumber is called.
			for (LocalDate d = LocalDate.of(2020, 12, 20); d.isBefore(LocalDate.of(2028, 1, 12)); d = d.plusDays(1)) {
				((java.util.Calendar) calendar.get(view)).setTime(java.sql.Date.valueOf(d));
				assertEquals(setting[0] + "/" + setting[1] + " " + d, d.get(weekFields.weekOfWeekBasedYear()),
					getWeekNumber.invoke(view));
			}
		}
	}

	@Test
	public void tabAndEnterInTheCellEditor() throws Exception {
		init(GantView.YYYY_MM_DD, GantView.WEEK, false, false, GantView.CALC_ADD_TO_TOP);
		TextField textField = (TextField) view.getComponent(0);
		RobotUser user = new RobotUser();
		view.setTextField(1, 2);
		user.click(textField, 5, 5);
		textField.selectAll();
		// Tab leaves the cell and Shift+Tab comes back. Only the last entry, typed before Enter,
		// sticks, so the start moves two days later while end and minutes stay.
		user.type(KeyEvent.VK_2, KeyEvent.VK_7, KeyEvent.VK_0, KeyEvent.VK_3, KeyEvent.VK_0, KeyEvent.VK_2, KeyEvent.VK_TAB);
		user.shiftTab();
		user.type(KeyEvent.VK_2, KeyEvent.VK_7, KeyEvent.VK_0, KeyEvent.VK_3, KeyEvent.VK_0, KeyEvent.VK_3, KeyEvent.VK_ENTER);
		view.hideTextField();
		assertEquals("2027-03-03 2027-03-05 2400", rows().get(2));
	}

	@Test
	public void clickGivesFocusAndArrowsScroll() throws Exception {
		init(GantView.YYYY_MM_DD, GantView.DAY, false, false, GantView.CALC_ADD_TO_TOP);
		RobotUser user = new RobotUser();
		user.click(view, view.getLeftViewWidth() + 50, 300);
		user.type(KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT);
		// The click gives the view focus, and each arrow key scrolls the day calendar by 14
		// pixels.
		assertEquals(28, view.getRightViewOffset());
		user.type(KeyEvent.VK_LEFT);
		assertEquals(14, view.getRightViewOffset());
	}
}
