/*
 * Draws an editable Gantt chart inside an AWT panel: a left table with text, start, end,
 * planned-time and percent columns beside a right area of day bars under a day, week or month
 * calendar header. Rows live in a doubly linked list of GantRow in phase, part, member order,
 * filled by addProjectMember, addMemberTimes, addRow and addPlannedTime, after which initProject
 * lays out and draws them. All drawing goes into off-screen images (row templates, label strips,
 * full-height left and right views) that paint copies through the scroll offsets. Mouse drags and
 * the in-place text field change dates and planned times, which ripple to sub and top rows and to
 * member day plans, and getPostParameter encodes the changed rows as a form string.
 */
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The panel registers itself as listener for its own key, mouse and motion events, both
 * scrollbars, the three calendar radio buttons and the cell editor's keys, so every user action
 * enters through the listener methods below.
 */
@SuppressWarnings("serial")
public class GantView extends Panel implements KeyListener, MouseListener, AdjustmentListener,
	 MouseMotionListener, ItemListener {

	/**
	 * The low four bits pick the field order and are read through the DATEFORMATS mask, while
	 * DATE_SLASH and DATE_POINT are flag bits ORed on top for the separator; day2string handles
	 * every combination, but initProject reduces the displayed format to YYMMDD, MMDDYY or DDMMYY.
	 */
	public static final int YYYY_MM_DD = 0;	// date formats
	public static final int DD_MM_YYYY = 1;
	public static final int MM_DD_YYYY = 2;
	public static final int YYYYMMDD = 3;
	public static final int DDMMYYYY = 4;
	public static final int MMDDYYYY = 5;
	public static final int YYMMDD = 6;
	public static final int DDMMYY = 7;
	public static final int MMDDYY = 8;
	public static final int DATEFORMATS = 15;
	public static final int DATE_SLASH = 16;	// separator is '/'
	public static final int DATE_POINT = 32;	// separator is '.'
	/**
	 * Read by minutes2string; initProject maps any nonzero time flag to HOURS_MINUTES.
	 */
	public static final int HOURS_DECIMALS = 0;	// time format is 7.08
	public static final int HOURS_MINUTES = 1;	// time format is 7:05

	/**
	 * These row kinds index cBackGround, cForeGround, imgLeftRow and imgRightRow, and their order
	 * PHASE < PART < MEMBER is what the sub-level walks test with "nType > row.nType" to find the
	 * rows that belong below a given row.
	 */
	public static final int EMPTY = 0;		// backGround colors
	public static final int PHASE = 1;
	public static final int PART = 2;
	public static final int MEMBER = 3;

	/**
	 * Also index radioButtons, so the selected checkbox and nCalendarType share one numbering.
	 */
	public static final int DAY = 0;	// calendar types
	public static final int WEEK = 1;
	public static final int MONTH = 2;
	private int nCalendarType = WEEK;	//type of calendar, see above

	/**
	 * CALC_NONE can only come in through initProject, where initAll answers it by giving the time
	 * and percent columns zero width; setCalculateType accepts only the two other values.
	 */
	public static final int CALC_NONE = -1;		// no automatic calculation
	public static final int CALC_ADD_TO_TOP = 0;	// time add to top level
	public static final int CALC_KEEP_TOP = 1;	// keep top level time
	private int nCalculateType = CALC_ADD_TO_TOP;

	/**
	 * Cell ids for the in-place editor; moveTextField steps through START_DATE, END_DATE and
	 * PLANNED_TIME only, so the text column is never edited.
	 */
	private static final int TEXT = 0;
	private static final int START_DATE = 1;
	private static final int END_DATE = 2;
	private static final int PLANNED_TIME = 3;
	private static final int PERCENT_TIME = 4;

	/**
	 * Masks are summed or ORed to tell drawLeftRow which cells of a row to repaint; only the exact
	 * COLUMN_ALL value also redraws the vertical grid lines of that row.
	 */
	private static final int COLUMN_TEXT = 1;	// column bit masks
	private static final int COLUMN_START = 2;
	private static final int COLUMN_END = 4;
	private static final int COLUMN_TIME = 8;
	private static final int COLUMN_PERCENT = 16;
	private static final int COLUMN_ALL = 31;

	private boolean bIsReady = false;		// set true on end of constructor
	private boolean bProjectInitiated = false;	// set true on end of initAll
	private boolean bIsChanged = false;	// set true when start or end date has changed
	private boolean bOverwrite = false;	// post all rows, not only the changed ones

	/**
	 * Passed back unchanged in getPostParameter.
	 */
	private int nTimeStamp = 0;
	/**
	 * Head and tail of the row list; each row's nIndex is its position in addRow order and also
	 * its row in the off-screen views.
	 */
	private GantRow firstGantRow = null;
	private GantRow lastGantRow = null;
	private int nGantRowCount = 0;
	/**
	 * Sum of the phase rows' planned minutes, built in addRow and then adjusted by
	 * validateAllTimes and by time edits in hideTextField; paint shows it in the menu strip.
	 */
	private int nProjectTime = 0;
	private CheckboxGroup cbgCalendarType = new CheckboxGroup();
	private Checkbox radioButtons[] = new Checkbox[3];
	/**
	 * Starts hidden with the width and the full detail height that drawPopUp uses later.
	 */
	private PopupInfo popupInfo = new PopupInfo(0, 0, 180, 68, false);
	/**
	 * Members are looked up by user id with a linear search; lastMember is the member that
	 * addMemberTimes fills, so its day times follow its addProjectMember call.
	 */
	private Vector<MemberInfo> projectMembers = new Vector<MemberInfo>(32,32);
	private MemberInfo lastMember = null;
	/**
	 * Filled only by the setters; monthName is indexed by Calendar.MONTH (0 for January) and
	 * dayName by DAY_OF_WEEK minus one (0 for Sunday). Labels and popups draw these strings, so
	 * they need to be set before the chart is initialised.
	 */
	private String[] monthName = new String[12];
	private String[] dayName = new String[7];

	private int nDateFormat = YYMMDD;
	private int nTimeFormat = HOURS_DECIMALS;

	private int nTextMiniWidth = 10;	// minimum width in pixels, increases on project init and addRow
	private int nTextMaxiWidth = 100;	// maximum width in pixels
	private int nTextWidth = 10;		// width of text column in pixels
	private int nDateWidth = 50;		// width of date column in pixels
	private int nTimeWidth = 50;		// width of time column in pixels
	private int nPercentWidth = 40;		// width of percent column in pixels
	/**
	 * nLeftViewWidth equals bar + text + two date + time + percent widths, and nScrollWidth is
	 * nVisibleWidth minus nLeftViewWidth; initAll recomputes both.
	 */
	private int nLeftViewWidth = 0;		// total width of left view in pixels
	private int nRightViewWidth = 0;	// total width of right view in pixels
	private int nScrollWidth = 0;		// visible width of the right view
	private int nVisibleWidth = 0;		// total visible width
	private int nVisibleHeight = 0;		// total visible height of the table

	/**
	 * The vertical scroll position in pixels is split into a whole row and a remainder, value =
	 * nTopRow * nRowHeight + nTopOffset, while nLeftOffset is the horizontal pixel offset into the
	 * right view image.
	 */
	private int nTopRow = 0;
	private int nTopOffset = 0;
	private int nLeftOffset = 0;
	/**
	 * nPopUpHeight0 fits the date line alone; nPopUpHeight1 adds the member, label and time lines.
	 */
	private int nPopUpWidth = 180;
	private int nPopUpHeight0 = 20;
	private int nPopUpHeight1 = 68;

	private int nProjectId = 0;
	private int nProjectStart = 0;		// day number of project start day
	private int nProjectEnd = 0;		// day number of project end day
	private int nCalendarStart = 0;		// day number of first calendar date
	private int nCalendarEnd = 0;		// day number of last calendar date
	private int nPixelsPerDay = 1;		// Pixels per day
	private Calendar calendar = null;
	/**
	 * Reused by every day2date call, so a returned Date is only valid until the next conversion;
	 * callers pass it straight on to calendar.setTime.
	 */
	private Date dateTmp = new Date();
	/**
	 * nFirstWeekDay counts from 0 for Sunday through setFirstWeekDay, which hands day + 1 to the
	 * calendar; paintRightLabel and getDay1Week1 use the zero-based value.
	 */
	private int nMinimalDaysInFirstWeek = 4;
	private int nFirstWeekDay = 2;

	private Font fontTitle = new Font("Ariel", Font.BOLD, 12);
	private Font fontText = new Font("Ariel", Font.PLAIN, 12);
	private Font fontLabelLeft = new Font("Ariel", Font.PLAIN, 12);
	private Font fontLabelRight = new Font("Ariel", Font.PLAIN, 10);
	/**
	 * Measures fontText and is used for every text width and baseline, the label fonts included.
	 */
	private FontMetrics fontMetrics = null;

	/**
	 * The single in-place cell editor. sTextField keeps the text shown when it opened so
	 * hideTextField can skip unchanged dates and Escape can restore it; textRow and nTextColumn
	 * name the cell being edited.
	 */
	private TextField textField = new TextField();
	private String sTextField = "";
	private GantRow textRow = null;
	private int nTextColumn = 0;

	/**
	 * The full views hold every row at nIndex * nRowHeight and paint copies only the visible
	 * slice; gLeftView and gRightView stay open for drawing until flushAllImages disposes them.
	 */
	private Image imgLeftView = null;
	private Graphics gLeftView = null;
	private Image imgRightView = null;
	private Graphics gRightView = null;
	private Image imgLeftLabel = null;
	private Image imgRightLabel = null;

	/**
	 * One template per row kind, holding background and grid lines; drawRightRow copies a right
	 * template under each bar, and drawAllRows stamps the EMPTY ones below the last row.
	 */
	private Image[] imgLeftRow = new Image[4];
	private Image[] imgRightRow = new Image[4];

	private Scrollbar scrollVertical = new Scrollbar(Scrollbar.VERTICAL);
	private Scrollbar scrollHorisontal = new Scrollbar(Scrollbar.HORIZONTAL);
	private int nScrollUnit = 0;			// 0 means row height

	private int nBarWidth = 16;
	private int nRowHeight = 20;
	private int nMenuHeight = 20;
	private int nLabelHeight = 26;

	/**
	 * Row under the pointer as found by mouseMoved; mouseDragged edits this row, and nCursorOffset
	 * is the distance from the bar edge at which it was grabbed.
	 */
	private GantRow gantRow = null;
	private int nCursorType = Cursor.DEFAULT_CURSOR;
	private int nCursorOffset = 0;

	private int nResizing = 0;		// resizing start (1) or end (2) day, set by mouseMoved
	private boolean bAdjustTop = false;	// adjust phase and part dates to highest or lowest sub level
	private boolean bAdjustSub = false;	// adjust subLevel dates
	/**
	 * These volatile flags keep paint, popup drawing and the time and day calculations from
	 * re-entering each other.
	 */
	private volatile boolean bMoving = false;
	private volatile boolean bMouseDragged = false;
	private volatile boolean bDrawingPopup = false;
	private volatile boolean bPainting = false;
	private volatile boolean bCalculatingTimes = false;
	private volatile boolean bCalculatingDays = false;
	private boolean bPopup = true;

	private boolean bGridX = true;		// Visible vertical lines
	private boolean bGridY = true;		// Visible horizontal lines
	private boolean bGridWeek = true;	// Visible week lines, on CalendarType Day or Week
	private boolean bGridMonth = true;	// Visible month lines, on CalendarType Month

	private	Color cGrid = Color.gray;
	private Color cBorder = Color.gray;
	private Color cRedText = Color.red;
	private	Color cScrollBackground = Color.lightGray;
	private	Color cScrollForeground = Color.gray;
	private	Color cLeftButtonColor = Color.lightGray;
	private Color cLabelBackground = Color.lightGray;
	private Color cLabelForeground = Color.black;
	private Color cMenuBackground = Color.white;
	private Color cMenuForeground = Color.black;
	private Color cText = Color.black;
	/**
	 * Indexed by row kind; the colour setters replace entries and rebuild the row templates.
	 */
	private Color[] cBackGround = {
		new Color(0xffffff),	//EMPTY
		new Color(0xdfdfdf),	//PHASE
		new Color(0xefefef),	//PART
		new Color(0xffffff)};	//MEMBER
	private Color[] cForeGround = {
		new Color(0x000000),	//EMPTY
		new Color(0x4f4f4f),	//PHASE
		new Color(0x8f8f8f),	//PART
		new Color(0xbfbfbf)};	//MEMBER

	/**
	 * The label strings stay empty until setColumnLabels.
	 */
	private String sProjectTitle = "";
	private String sProjectStart = "";
	private String sProjectEnd = "";
	private String sLabelText = "";
	private String sLabelStart = "";
	private String sLabelEnd = "";
	private String sLabelTime = "";
	private String sLabelPercent = "";

	/**
	 * Sets up the panel with no layout manager, so every child is placed by explicit setBounds
	 * calls in initAll and setTextField. The text column's minimum and maximum start at a tenth
	 * and a fifth of the panel width: 800 pixels wide gives 80 and 160. All three radio buttons
	 * join one group with WEEK preselected.
	 */
	public GantView(int x, int y, int width, int height) {
		super(null);
		super.setBounds(x, y, width, height);
		setBackground(Color.white);
		setForeground(Color.black);
		nTextMiniWidth = width / 10;
		nTextMaxiWidth = width / 5;
		calendar = new GregorianCalendar(TimeZone.getDefault());
		calendar.setMinimalDaysInFirstWeek(nMinimalDaysInFirstWeek);
		calendar.setFirstDayOfWeek(nFirstWeekDay);
		fontMetrics = getFontMetrics(fontText);
		textField.setFont(fontText);
		textField.setVisible(false);
		textField.addKeyListener(this);
		// Tab is handed to keyPressed instead of moving the focus to the next component.
		textField.setFocusTraversalKeysEnabled(false);
		add(textField);
		scrollVertical.setBackground(cScrollBackground);
		scrollVertical.setForeground(cScrollForeground);
		scrollVertical.addAdjustmentListener(this);
		scrollVertical.setUnitIncrement(18);
		scrollVertical.setVisible(false);
		add(scrollVertical);
		scrollHorisontal.setBackground(cScrollBackground);
		scrollHorisontal.setForeground(cScrollForeground);
		scrollHorisontal.addAdjustmentListener(this);
		scrollHorisontal.setUnitIncrement(14);
		scrollHorisontal.setVisible(false);
		add(scrollHorisontal);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		add(popupInfo);
		for (int i=0; i<3; i++) {
			radioButtons[i] = new Checkbox("", cbgCalendarType, (i==WEEK));
			add(radioButtons[i]);
			radioButtons[i].addItemListener(this);
			radioButtons[i].setFont(fontText);
			radioButtons[i].setBackground(cMenuBackground);
			radioButtons[i].setForeground(cMenuForeground);
		}
		for (int i=0; i<4; i++) {
			imgLeftRow[i] = null;
			imgRightRow[i] = null;
		}
		// Set only after every child has been created and added.
		bIsReady = true;
	}
	public boolean isReady() {
		return bIsReady;
	}
	public boolean initOK() {
		return bProjectInitiated;
	}

	/**
	 * Stores the project settings and then calls initAll, which validates, lays out and draws
	 * whatever rows exist at that moment.
	 */
	public void initProject(int             nProjectId,
	                        String          sProjectTitle,
	                        String          sStart,
	                        String          sEnd,
	                        int             dateFormatFlags,
	                        int           timeFormatFlag,
	                        int             firstWeekDay,
	                        int             minimalDaysInFirstWeek,
	                        int             nCalendarType,
	                        boolean         bGridY,
	                        boolean         bGridX,
	                        boolean         bGridWeek,
	                        boolean         bGridMonth,
	                        boolean         bAdjustTop,
	                        boolean         bAdjustSub,
	                        boolean         bPopup,
	                        int             nCalculateType
	)
	{
		this.nProjectId = nProjectId;
		this.sProjectTitle = sProjectTitle;
		// The title can widen the text column: a width between the minimum and maximum raises the
		// minimum to the maximum, a wider one to its own width. With minimum 80 and maximum 160, a
		// 120-pixel title gives 160 and a 200-pixel title gives 200.
		int stringWidth = getFontMetrics(fontTitle).stringWidth(sProjectTitle);
		if (stringWidth > nTextMiniWidth) {
			if (stringWidth < nTextMaxiWidth) {
				this.nTextMiniWidth = nTextMaxiWidth;
			} else {
				this.nTextMiniWidth = stringWidth;
			}
		}
		setFirstWeekDay(firstWeekDay);
		setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
		// Only the field order survives: year-first, month-first and day-first layouts each
		// collapse to their two-digit-year form with no separator, so DD_MM_YYYY becomes DDMMYY.
		// hideTextField parses typed dates in exactly these three layouts.
		int format = dateFormatFlags & GantView.DATEFORMATS;
		if(format == GantView.YYYY_MM_DD || format == GantView.YYMMDD || format == GantView.YYYYMMDD)
		{
			this.nDateFormat = GantView.YYMMDD;
		}
		else if(format == GantView.MM_DD_YYYY || format == GantView.MMDDYY || format == GantView.MMDDYYYY)
		{
			this.nDateFormat = GantView.MMDDYY;
		}
		else
		{
			this.nDateFormat = GantView.DDMMYY;
		}
		if(timeFormatFlag==0)
		{
			this.nTimeFormat = GantView.HOURS_DECIMALS;
		}
		else
		{
			this.nTimeFormat = GantView.HOURS_MINUTES;
		}
		// string2day reads both bounds as YYYY-MM-DD by fixed character positions.
		nProjectStart = string2day(sStart);
		nProjectEnd = string2day(sEnd);
		sProjectStart = day2string(nProjectStart, nDateFormat);
		sProjectEnd = day2string(nProjectEnd, nDateFormat);
		this.nCalendarType = nCalendarType;
		// nCalendarType must be DAY, WEEK or MONTH because it indexes radioButtons.
		cbgCalendarType.setSelectedCheckbox(radioButtons[this.nCalendarType]);
		this.bGridY = bGridY;
		this.bGridX = bGridX;
		this.bGridWeek = bGridWeek;
		this.bGridMonth = bGridMonth;
		this.bAdjustTop = bAdjustTop;
		this.bAdjustSub = bAdjustSub;
		this.bPopup = bPopup;
		this.nCalculateType = nCalculateType;
		initAll();
	}

	/**
	 * Recomputes the whole layout from the panel bounds, the row count and the calendar type, then
	 * rebuilds every image and redraws labels and rows; every call starts the horizontal scroll at
	 * the left edge.
	 */
	private void initAll() {
		if (nCalculateType == CALC_NONE) {
			nTimeWidth = 0;
			nPercentWidth = 0;
		}
		nLeftOffset = 0;
		nVisibleWidth = getBounds().width - 2;
		nVisibleHeight = getBounds().height - 2 - nLabelHeight - nMenuHeight;
		// The vertical bar is needed when fewer whole rows fit than exist: a 300-pixel panel
		// leaves 252 pixels, room for 12 rows of 20.
		boolean bVerticalBarVisible = ((nVisibleHeight / nRowHeight) < nGantRowCount);
		if (bVerticalBarVisible) {
			nVisibleWidth -= nBarWidth;
		}
		nTextWidth = nTextMiniWidth;
		nLeftViewWidth = nBarWidth + nTextWidth + 2 * nDateWidth + nTimeWidth + nPercentWidth;
		// Month view widens the range to whole months: a start before the 5th adds the previous
		// month, and adding one month to the end, then stepping back from the first of the
		// following month, lands on the last day of the end month, with one more month when the
		// end falls after the 25th. An end on the 15th thus ends on that month's last day, one on
		// the 28th on the next month's last day.
		if (nCalendarType == MONTH) {
			calendar.setTime(day2date(nProjectStart));
			if (calendar.get(Calendar.DAY_OF_MONTH) < 5) {
				calendar.add(Calendar.MONTH, -1);
			}
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			nCalendarStart = date2day(calendar.getTime());
			calendar.setTime(day2date(nProjectEnd));
			calendar.add(Calendar.MONTH, +1);
			if (calendar.get(Calendar.DAY_OF_MONTH) > 25) {
				calendar.add(Calendar.MONTH, +1);
			}
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			nCalendarEnd = date2day(calendar.getTime());
		} else {
			// Day and week views round both ends down to a multiple of seven and add fixed margins
			// shifted by the first weekday: start 703 with nFirstWeekDay 2 gives 700 - 11 + 2 =
			// 691, and end 710 gives 707 + 9 + 2 = 718.
			nCalendarStart = (nProjectStart / 7) * 7 - 11 + nFirstWeekDay;
			nCalendarEnd = (nProjectEnd / 7) * 7 + 9 + nFirstWeekDay;
		}
		int nDayCount = nCalendarEnd - nCalendarStart + 1;
		// Pixels per day come from the width left after the table; DAY then fixes 14, WEEK takes
		// at least 2 and MONTH at least 1. For example 800 visible minus 300 for the table over 28
		// days gives 17.
		nPixelsPerDay = (nVisibleWidth - nLeftViewWidth) / nDayCount;
		switch (nCalendarType) {
			case DAY:
				nPixelsPerDay = 14;
				break;
			case WEEK:
				if (nPixelsPerDay < 2) {
					nPixelsPerDay = 2;
				}
				break;
			case MONTH:
				if (nPixelsPerDay < 1) {
					nPixelsPerDay = 1;
				}
				break;
		}
		nRightViewWidth = nDayCount * nPixelsPerDay;
		// The remainder of that division widens the text column, here 500 - 28 * 17 = 24 pixels; a
		// negative remainder means the day area is wider than the space, which turns on the
		// horizontal scrollbar.
		int nSqueeze = (nVisibleWidth - nLeftViewWidth - nRightViewWidth);
		if (nSqueeze > 0) {
			nTextWidth += nSqueeze;
			nLeftViewWidth += nSqueeze;
		}
		nScrollWidth = nVisibleWidth - nLeftViewWidth;
		boolean bHorisontalBarVisible = (nSqueeze < 0);
		if (bHorisontalBarVisible) {
			// The horizontal bar takes one bar height off the table.
			nVisibleHeight -= nBarWidth;
			scrollHorisontal.setBounds(1 + nLeftViewWidth,
				1 + nMenuHeight + nLabelHeight + nVisibleHeight, nScrollWidth, nBarWidth);
			scrollHorisontal.setBlockIncrement(nVisibleWidth - nBarWidth);
			// setValues takes value, visible amount, minimum and maximum, all in pixels of the
			// right view.
			scrollHorisontal.setValues(nLeftOffset, nScrollWidth, 0, nRightViewWidth);
		}
		if (bVerticalBarVisible) {
			scrollVertical.setBounds(getBounds().width - nBarWidth - 1,
				1 + nMenuHeight + nLabelHeight, nBarWidth, nVisibleHeight);
			scrollVertical.setBlockIncrement(nVisibleHeight - nRowHeight);
			// The vertical value is rebuilt from nTopRow and nTopOffset, with the height of all
			// rows as maximum.
			scrollVertical.setValues(nTopRow * nRowHeight + nTopOffset, nVisibleHeight, 0, nGantRowCount * nRowHeight);
		}
		scrollVertical.setVisible(bVerticalBarVisible);
		scrollHorisontal.setVisible(bHorisontalBarVisible);

		// Old images are released before new ones of the new size are made; Component.createImage
		// returns null while the panel is not displayable, so this needs the panel to be shown
		// first.
		flushAllImages();
		createLeftRowImages();
		createRightRowImages();
		imgLeftLabel = createImage(nLeftViewWidth, nLabelHeight);
		imgRightLabel = createImage(nRightViewWidth, nLabelHeight);
		// The view images are at least the visible height so drawAllRows can fill the space under
		// the last row with empty rows.
		int nHeight = nGantRowCount * nRowHeight;
		if (nHeight < nVisibleHeight) {
			nHeight = nVisibleHeight;
		}
		imgLeftView = createImage(nLeftViewWidth, nHeight);
		gLeftView = imgLeftView.getGraphics();
		imgRightView = createImage(nRightViewWidth, nHeight);
		gRightView = imgRightView.getGraphics();
		// The three radio buttons share the menu strip above the right view in equal thirds.
		int x = nLeftViewWidth;
		int nRadioWidth = nScrollWidth / 3;
		for (int i=0; i<3; i++) {
			radioButtons[i].setBounds(x, 2, nRadioWidth, nMenuHeight-3);
			x += nRadioWidth;
		}

		// Dates are validated before times and both before drawing, so the first drawn values
		// already agree across phase, part and member rows.
		validateAllDates();
		validateAllTimes();
		paintLeftLabel();
		paintRightLabel();
		paintLeftView();
		drawAllRows();
		repaint();
		
		// Set last, so initOK only reports true after a complete layout and draw.
		bProjectInitiated = true;
	}
	
	/**
	 * Disposes the long-lived Graphics and flushes every image so initAll can recreate them at new
	 * sizes.
	 */
	public void flushAllImages() {
		if (gLeftView != null) gLeftView.dispose();
		if (imgLeftView != null) imgLeftView.flush();
		if (gRightView != null) gRightView.dispose();
		if (imgRightView != null) imgRightView.flush();
		if (imgLeftLabel != null) imgLeftLabel.flush();
		if (imgRightLabel != null) imgRightLabel.flush();
		flushRowImages();
	}
	
	private void flushRowImages() {
		for (int i=0; i<4; i++) {
			if (imgLeftRow[i] != null) imgLeftRow[i].flush();
			if (imgRightRow[i] != null) imgRightRow[i].flush();
		}
	}
	
	/**
	 * Builds one left template per row kind without the row-button column: background, then a
	 * vertical line on the last pixel of each column when bGridX is set and a bottom line when
	 * bGridY is set. Zero-width columns stack their lines on the same x.
	 */
	private void createLeftRowImages() {
		int x = 0;
		int y2 = nRowHeight - 1;
		int nWidth = nLeftViewWidth - nBarWidth;

		for (int i=0; i<4; i++) {
			x = 0;

			Graphics g;
			imgLeftRow[i] = createImage(nWidth, nRowHeight);
			g = imgLeftRow[i].getGraphics();
			g.setColor(cBackGround[i]);
			g.fillRect(x, 0, nWidth, nRowHeight);

			g.setColor(cGrid);
			x += nTextWidth - 1;
			if (bGridX) {
				g.drawLine(x, 0, x, y2);
				x += nDateWidth;
				g.drawLine(x, 0, x, y2);
				x += nDateWidth;
				g.drawLine(x, 0, x, y2);
				x += nTimeWidth;
				g.drawLine(x, 0, x, y2);
				x += nPercentWidth;
				g.drawLine(x, 0, x, y2);
			}
			if (bGridY) {
				g.drawLine(0, y2, nWidth-1, y2);
			}
			g.dispose();
		}
	}
	
	/**
	 * Right templates carry the calendar grid: a line every seven days from the calendar start in
	 * day and week view, or on each first of the month in month view, found by walking every day
	 * through the calendar.
	 */
	private void createRightRowImages() {
		int y2 = nRowHeight - 1;
		
		for (int i=0; i<4; i++) {
			imgRightRow[i] = createImage(nRightViewWidth, nRowHeight);
			Graphics g = imgRightRow[i].getGraphics();
			g.setColor(cBackGround[i]);
			g.fillRect(0, 0, nRightViewWidth, nRowHeight);
			g.setColor(cGrid);
			if (bGridWeek && nCalendarType != MONTH) {
				for (int x=0; x<=nRightViewWidth; x+=(nPixelsPerDay*7)) {
					g.drawLine(x, 0, x, y2);
				}
			}
			if (bGridMonth && nCalendarType == MONTH) {
				int x = 0;
				for (int d=nCalendarStart; d<=nCalendarEnd; d++) {
					calendar.setTime(day2date(d));
					if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
						g.drawLine(x, 0, x, y2);
					}
					x += nPixelsPerDay;	
				}
			}
			if (bGridY) {
				g.drawLine(0, y2, nRightViewWidth-1, y2);
			}
			g.dispose();
		}
	}		
	
	/**
	 * The row-button column is drawn for the full image height here; drawLeftRow starts at
	 * nBarWidth and never touches it.
	 */
	private void paintLeftView() {
		int y2 = nRowHeight - 1;
		int nHeight = imgLeftView.getHeight(null);
		for (int y=0; y<nHeight; y+=nRowHeight) {
			gLeftView.setColor(cLeftButtonColor);
			gLeftView.fill3DRect(0, y, nBarWidth, y2, true);
			gLeftView.setColor(cGrid);
			gLeftView.drawLine(0, y+y2, nBarWidth - 1, y+y2);
		}
		repaint();
	}
	
	/**
	 * The baseline is the label height minus the font height plus the ascent, which seats the text
	 * on the bottom of the label. Columns of zero width are skipped, which hides time and percent
	 * under CALC_NONE.
	 */
	private void paintLeftLabel() {
		String s = "";
		Graphics g = imgLeftLabel.getGraphics();
		int x = 0;
		int y = fontMetrics.getAscent() + nLabelHeight - fontMetrics.getHeight();
		int nWidth = 0;
		
		g.setColor(cLeftButtonColor);
		g.fill3DRect(0, 0, nBarWidth, nLabelHeight, true);

		x += nBarWidth;
		nWidth = nTextWidth;
		g.setColor(cLabelBackground);
		g.fill3DRect(x, 0, nWidth, nLabelHeight, true);
		s = sLabelText;
		g.setColor(cLabelForeground);
		g.setFont(fontLabelLeft);
		g.drawString(s, x+4, y);
		x += nWidth;
		if (nDateWidth > 0) {
			nWidth = nDateWidth;
			g.setColor(cLabelBackground);
			g.fill3DRect(x, 0, nWidth, nLabelHeight, true);
			s = sLabelStart;
			g.setColor(cLabelForeground);
			g.setFont(fontLabelLeft);
			g.drawString(s, x+4, y);
			x += nWidth;
			nWidth = nDateWidth;
			g.setColor(cLabelBackground);
			g.fill3DRect(x, 0, nWidth, nLabelHeight, true);
			s = sLabelEnd;
			g.setColor(cLabelForeground);
			g.setFont(fontLabelLeft);
			g.drawString(s, x+4, y);
			x += nWidth;
		}
		if (nTimeWidth > 0) {
			nWidth = nTimeWidth;
			g.setColor(cLabelBackground);
			g.fill3DRect(x, 0, nWidth, nLabelHeight, true);
			s = sLabelTime;
			g.setColor(cLabelForeground);
			g.setFont(fontLabelLeft);
			g.drawString(s, x+4, y);
			x += nWidth;
		}
		if (nPercentWidth > 0) {
			nWidth = nPercentWidth;
			g.setColor(cLabelBackground);
			g.fill3DRect(x, 0, nWidth, nLabelHeight, true);
			s = sLabelPercent;
			g.setColor(cLabelForeground);
			g.setFont(fontLabelLeft);
			g.drawString(s, x+4, y);
			x += nWidth;
		}
		g.dispose();
		repaint();
	}
	
	/**
	 * Draws a two-line calendar header, y being the top line's baseline and y0 the bottom one's.
	 * Day view prints each day of month and, over days on the configured first weekday, the week
	 * number; week view prints month names on top and a week number every seven days; month view
	 * prints month names, cut to three letters and a point when longer than five characters, with
	 * the year above January.
	 */
	private void paintRightLabel() {
		String s = "";
		int x0 = 1;
		int x = x0;
		int ddmm = 0;
		Graphics g = imgRightLabel.getGraphics();
		int y = fontMetrics.getAscent();
		int y0 = y + nLabelHeight - fontMetrics.getHeight();
		int d = nCalendarStart;
		
		g.setColor(cLabelBackground);
		g.fill3DRect(0, 0, nRightViewWidth, nLabelHeight, true);
		
		g.setColor(cLabelForeground);
		g.setFont(fontLabelRight);
		switch (nCalendarType) {
		case DAY:
			for ( ; d<=nCalendarEnd; d++) {
				calendar.setTime(day2date(d));
				ddmm = calendar.get(Calendar.DAY_OF_MONTH);
				s = ddmm + "";
				if (ddmm < 10) {
					s = "0"+s;
				}
				g.drawString(s, x, y0);
				// DAY_OF_WEEK counts Sunday as 1, so subtracting one matches the zero-based
				// nFirstWeekDay.
				if ((calendar.get(Calendar.DAY_OF_WEEK)-1) == nFirstWeekDay) {
					calendar.setTime(day2date(d));
					ddmm = getWeekNumber();
					s = ddmm + "";
					if (ddmm < 10) {
						s = "0"+s;
					}
					g.drawString(s, x, y);
				}
				x += nPixelsPerDay;
			}
			break;
		case WEEK:
			drawMonthNames(g, y);
			int ww = 0;
			for ( ; d<nCalendarEnd; d+=7) {
				calendar.setTime(day2date(d));
				ww = getWeekNumber();
				s = ww + "";
				if (ww < 10) {
					s = "0"+s;
				}
				g.drawString(s, x, y0);
				x += nPixelsPerDay * 7;
			}
			break;
		case MONTH:
			for ( ; d<=nCalendarEnd; d++) {
				calendar.setTime(day2date(d));
				if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
					ddmm = calendar.get(Calendar.MONTH);
					s = monthName[ddmm];
					if (s.length() > 5) {
						s = s.substring(0,3)+'.';
					}
					g.drawString(s, x, y0);
					if (ddmm == 0) {
						s = calendar.get(Calendar.YEAR) + "";
						g.drawString(s, x, y);
					}
				}
				x += nPixelsPerDay;
			}
			break;
		}
		g.dispose();
		repaint();
		
	}
	
	/**
	 * Puts each month's full name over its first day, on the week view's top line.
	 */
	private void drawMonthNames(Graphics g, int y) {
		String s = "";
		int x = 1;
		for (int d=nCalendarStart; d<=nCalendarEnd; d++) {
			calendar.setTime(day2date(d));
			if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
				s = monthName[calendar.get(Calendar.MONTH)];
				g.drawString(s, x, y);
			}
			x += nPixelsPerDay;
		}
	}
	
	/**
	 * Appends one row whose index is the current row count and whose kind the GantRow constructor
	 * derives from the ids. Phase rows add their time to the project total; member rows get the
	 * registered member for their user id, build their day plan without touching the member's
	 * totals, and get a percent. Returns 1 when the member was never registered, after the row is
	 * already linked and counted, otherwise 0.
	 */
	public int addRow(int nPhaseId, int nPartId, int nUserId, String sText,
		String sStart, String sEnd, int nPlannedTime)
	{
		GantRow ganttRow = new GantRow(nGantRowCount, nPhaseId, nPartId, nUserId, sText, 
			string2day(sStart), string2day(sEnd), nPlannedTime);
		if (firstGantRow == null) {
			firstGantRow = ganttRow;
		} else {
			ganttRow.prevGantRow = lastGantRow;
			lastGantRow.nextGantRow = ganttRow;
		}
		lastGantRow = ganttRow;
		nGantRowCount++;
		if (ganttRow.nType == PHASE) {
			nProjectTime += ganttRow.nPlannedTime;
		} else if (ganttRow.nType == MEMBER) {
			ganttRow.memberInfo = getProjectMember(ganttRow.nUserId);
			if (ganttRow.memberInfo == null) {
				return 1;
			} else {
				ganttRow.recalcPlanPerDay(false);
				ganttRow.setPercent();
			}
		}
		// Same widening rule as the title, with two spaces of padding added to the measured text;
		// rows that returned 1 above skip it.
		int stringWidth = fontMetrics.stringWidth(sText + "  ");
		if (stringWidth > nTextMiniWidth) {
			if (stringWidth < nTextMaxiWidth) {
				nTextMiniWidth = nTextMaxiWidth;
			} else {
				nTextMiniWidth = stringWidth;
			}
		}
		return 0;
	}

	
	/**
	 * Members must be added before their member rows because addRow looks them up; each call also
	 * makes this member the target of addMemberTimes.
	 */
	public void addProjectMember(int nUserId) {
		projectMembers.addElement(new MemberInfo(nUserId));
		lastMember = projectMembers.lastElement();
	}

	/**
	 * First member with this user id, or null when none matches.
	 */
	public MemberInfo getProjectMember(int nUserId) {
		for (int i=0; i<projectMembers.size(); i++) {
			MemberInfo memberInfo = projectMembers.elementAt(i);
			if (memberInfo.userId == nUserId) {
				return memberInfo;
			}
		}
		return null;
	}
	
	/**
	 * Goes to the most recently added member, so these calls follow that member's
	 * addProjectMember.
	 */
	public void addMemberTimes(int day, int nWorkingTime, int nPlannedTime) {
		lastMember.addTimePerDay(day, nWorkingTime, nPlannedTime);
	}
	/**
	 * Appends a day plan to the most recently added row.
	 */
	public void addPlannedTime(int day, int nPlannedTime) {
		lastGantRow.addPlannedTime(day, nPlannedTime);
	}

	public void setTimeStamp(int nTimeStamp) {
		this.nTimeStamp = nTimeStamp;
	}
	public int getTimeStamp() {
		return nTimeStamp;
	}
	public void setIsChanged(boolean bIsChanged) {
		this.bIsChanged = bIsChanged;
	}
	public boolean isChanged() {
		return bIsChanged;
	}
	public void setOverwrite(boolean bOverwrite) {
		this.bOverwrite = bOverwrite;
	}
	/**
	 * The new font is used the next time paintRightLabel runs, for example during initAll.
	 */
	public void setRightLabelSize(int size) {
		fontLabelRight = new Font("Ariel", Font.PLAIN, size);
	}
	/**
	 * Column widths take effect at the next initAll, through initProject or setCalendarType.
	 */
	public void setDateWidth(int nWidth) {
		nDateWidth = nWidth;
	}
	public void setTimeWidth(int nWidth) {
		nTimeWidth = nWidth;
	}
	public void setPercentWidth(int nWidth) {
		nPercentWidth = nWidth;
	}
	/**
	 * Drawn by paintLeftLabel, which runs in initAll and in the label colour setters.
	 */
	public void setColumnLabels(String sText, String sFrom,
		String sUntil, String sHours, String sPercent) {
		sLabelText = sText;
		sLabelStart = sFrom;
		sLabelEnd = sUntil;
		sLabelTime = sHours;
		sLabelPercent = sPercent;
	}
	public void setPopupLabel(String sLabel) {
		popupInfo.label = sLabel;
	}
	public void setCheckboxLabels(String sDay, String sWeek, String sMonth) {
		radioButtons[DAY].setLabel(sDay);
		radioButtons[WEEK].setLabel(sWeek);
		radioButtons[MONTH].setLabel(sMonth);
	}
	/**
	 * month runs from 0 for January to 11.
	 */
	public void setMonthName(int month, String sName) {
		monthName[month] = sName;
	}
	public void setMonthNames(
		String sJanuary,
		String sFebruary,
		String sMarch,
		String sApril,
		String sMay,
		String sJune,
		String sJuly,
		String sAugust,
		String sSeptember,
		String sOctober,
		String sNovember,
		String sDecember)
	{
		monthName[0] = sJanuary;
		monthName[1] = sFebruary;
		monthName[2] = sMarch;
		monthName[3] = sApril;
		monthName[4] = sMay;
		monthName[5] = sJune;
		monthName[6] = sJuly;
		monthName[7] = sAugust;
		monthName[8] = sSeptember;
		monthName[9] = sOctober;
		monthName[10] = sNovember;
		monthName[11] = sDecember;
	}
	/**
	 * day runs from 0 for Sunday to 6.
	 */
	public void setDayName(int day, String sName) {
		dayName[day] = sName;
	}
	public void setDayNames(
		String sSunday,
		String sMonday,
		String sTuesday,
		String sWednesday,
		String sThursday,
		String sFriday,
		String sSaturday)
	{
		dayName[0] = sSunday;
		dayName[1] = sMonday;
		dayName[2] = sTuesday;
		dayName[3] = sWednesday;
		dayName[4] = sThursday;
		dayName[5] = sFriday;
		dayName[6] = sSaturday;
	}

	/**
	 * Out-of-range values are ignored; a valid one lays out the whole chart again.
	 */
	public void setCalendarType(int calendarType) {
		if (calendarType < DAY || calendarType > MONTH) {
			return;
		}
		nCalendarType = calendarType;
		cbgCalendarType.setSelectedCheckbox(radioButtons[nCalendarType]);
		initAll();
	}
	public int getCalendarType() {
		return nCalendarType;
	}
	/**
	 * Calendar bounds are returned as YYYY-MM-DD whatever the display format.
	 */
	public String getCalendarStart() {
		return day2string(nCalendarStart, YYYY_MM_DD);
	}
	public String getCalendarEnd() {
		return day2string(nCalendarEnd, YYYY_MM_DD);
	}

	/**
	 * Locks only steer CALC_KEEP_TOP edits, so switching modes clears them all and redraws the
	 * time cells without lock dots.
	 */
	public void setCalculateType(int calculateType) {
		if (calculateType < CALC_ADD_TO_TOP || calculateType > CALC_KEEP_TOP) {
			return;
		}
		nCalculateType = calculateType;
		unlockAllRows();
		drawAllRows();
	}
	public int getCalculateType() {
		return nCalculateType;
	}

	/**
	 * Units outside 1 to nRowHeight - 1 mean one row height: 25 with rows of 20 becomes 0, is
	 * stored, and is applied as 20 to both bars.
	 */
	public void setScrollbarUnit(int unit) {
		if (unit < 1 || unit >= nRowHeight) {
			unit = 0;
		}
		nScrollUnit = unit;
		if (unit == 0) {
			unit = nRowHeight;
		}
		scrollHorisontal.setUnitIncrement(unit);
		scrollVertical.setUnitIncrement(unit);
	}
	/**
	 * Revalidates every parent's dates under the new rule before redrawing.
	 */
	public void setAdjustmentTop(boolean bAdjustTop) {
		this.bAdjustTop = bAdjustTop;
		validateAllDates();
		drawAllRows();
	}	
	public void setAdjustmentSub(boolean bAdjustSub) {
		this.bAdjustSub = bAdjustSub;
		validateAllDates();
		drawAllRows();
	}	
	
	public int getLeftViewWidth() {
		return nLeftViewWidth;
	}
	public int getRightViewWidth() {
		return nRightViewWidth;
	}
	public int getRightViewOffset() {
		return nLeftOffset;
	}
	public int getRowCount() {
		return nGantRowCount;
	}
	public int getProjectTime() {
		return nProjectTime;
	}
	public int getProjectId() {
		return nProjectId;
	}
	/**
	 * Walks the list for a matching nIndex; out-of-range indexes give null without walking.
	 */
	private GantRow getRow(int nIndex) {
		if (nIndex < 0 || nIndex >= nGantRowCount) {
			return null;
		}
		for (GantRow row = firstGantRow; row != null; row = row.nextGantRow) {
			if (row.nIndex == nIndex) {
				return row;
			}
		}
		return null;
	}
	/**
	 * Earliest start of any row, but never later than the project end, which it also returns for
	 * an empty list.
	 */
	public String getFirstDate() {
		int nMinDate = nProjectEnd;
		for (GantRow row = firstGantRow; row != null; row = row.nextGantRow) {
			if (row.nDayStart < nMinDate) {
				nMinDate = row.nDayStart;
			}
		}
		return day2string(nMinDate, YYYY_MM_DD);
	}
	/**
	 * Latest end of any row, never earlier than the project start.
	 */
	public String getLastDate() {
		int nMaxDate = nProjectStart;
		for (GantRow row = firstGantRow; row != null; row = row.nextGantRow) {
			if (row.nDayEnd > nMaxDate) {
				nMaxDate = row.nDayEnd;
			}
		}
		return day2string(nMaxDate, YYYY_MM_DD);
	}
	/**
	 * Builds a form-encoded body: Code, optional Overwrite, TimeStamp and ProjectID, then one
	 * Phase/Part/User/Start/End/Time group per row whose start, end or planned time differs from
	 * its last posted values, or every row with bOverwrite. Member rows add an
	 * MPhase/MPart/MUser/MDate/MTime group for each nonzero day plan.
	 */
	public String getPostParameter() {
		StringBuffer sb = new StringBuffer(16000);
		sb.append("Code=2");
		if (bOverwrite) {
			sb.append("&Overwrite=1");
		}
		sb.append("&TimeStamp=");
		sb.append(nTimeStamp);
		sb.append("&ProjectID=");
		sb.append(nProjectId);
		for (GantRow row = firstGantRow; row != null; row = row.nextGantRow) {
			// Copying the current values into the old ones marks the row as posted, so a second
			// call without edits yields only the header.
			if (row.nOldDayStart != row.nDayStart || row.nOldDayEnd != row.nDayEnd
				|| row.nOldPlannedTime != row.nPlannedTime || bOverwrite) {
				row.nOldDayStart = row.nDayStart;
				row.nOldDayEnd = row.nDayEnd;
				row.nOldPlannedTime = row.nPlannedTime;
				sb.append("&Phase=");
				sb.append(row.nPhaseId);
				sb.append("&Part=");
				sb.append(row.nPartId);
				sb.append("&User=");
				sb.append(row.nUserId);
				sb.append("&Start=");
				sb.append(day2string(row.nDayStart, YYYY_MM_DD));
				sb.append("&End=");
				sb.append(day2string(row.nDayEnd, YYYY_MM_DD));
				sb.append("&Time=");
				sb.append(row.nPlannedTime);
				if (row.nType == MEMBER) {
					for (PlanPerDay plan = row.firstPlanPerDay; plan != null; plan = plan.nextDay) {
						if (plan.plannedTime != 0) {
							sb.append("&MPhase=");
							sb.append(row.nPhaseId);
							sb.append("&MPart=");
							sb.append(row.nPartId);
							sb.append("&MUser=");
							sb.append(row.nUserId);
							sb.append("&MDate=");
							sb.append(day2string(plan.day, YYYY_MM_DD));
							sb.append("&MTime=");
							sb.append(plan.plannedTime);
						}
					}
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Used after colour and grid changes: rebuilds the templates and redraws every row on top of
	 * them.
	 */
	private void createRowImages() {
		flushRowImages();
		createLeftRowImages();
		createRightRowImages();
		drawAllRows();
	}
	/**
	 * One switch for all vertical lines: column lines, week lines and month lines.
	 */
	public void setVisibleGridAllX(boolean bVisible) {
		bGridX = bVisible;
		bGridWeek = bVisible;
		bGridMonth = bVisible;
		createRowImages();
	}
	public void setVisibleGridX(boolean bVisible) {
		bGridX = bVisible;
		createRowImages();
	}
	public void setVisibleGridY(boolean bVisible) {
		bGridY = bVisible;
		createRowImages();
	}
	public void setVisibleGridWeek(boolean bVisible) {
		bGridWeek = bVisible;
		createRowImages();
	}
	public void setVisibleGridMonth(boolean bVisible) {
		bGridMonth = bVisible;
		createRowImages();
	}
	public boolean isVisibleGridX() {
		return bGridX;
	}
	public boolean isVisibleGridY() {
		return bGridY;
	}
	public boolean isVisibleGridWeek() {
		return bGridWeek;
	}
	public boolean isVisibleGridMonth() {
		return bGridMonth;
	}
	public void setVisiblePopup(boolean bVisible) {
		bPopup = bVisible;
		popupInfo.setVisible(bVisible);
	}
	public boolean isVisiblePopup() {
		return bPopup;
	}
	public void setRowBackgrounds(int nEmpty, int nPhase, int nPart, int nMember) {
		cBackGround[EMPTY] = new Color(nEmpty);
		cBackGround[PHASE] = new Color(nPhase);
		cBackGround[PART] = new Color(nPart);
		cBackGround[MEMBER] = new Color(nMember);
		createRowImages();
	}
	public void setRowForegrounds(int nEmpty, int nPhase, int nPart, int nMember) {
		cForeGround[EMPTY] = new Color(nEmpty);
		cForeGround[PHASE] = new Color(nPhase);
		cForeGround[PART] = new Color(nPart);
		cForeGround[MEMBER] = new Color(nMember);
		createRowImages();
	}
	public void setEmptyBackground(int nColor) {
		cBackGround[EMPTY] = new Color(nColor);
		createRowImages();
	}
	public void setEmptyForeground(int nColor) {
		cForeGround[EMPTY] = new Color(nColor);
		createRowImages();
	}
	public void setPhaseBackground(int nColor) {
		cBackGround[PHASE] = new Color(nColor);
		createRowImages();
	}
	public void setPhaseForeground(int nColor) {
		cForeGround[PHASE] = new Color(nColor);
		createRowImages();
	}
	public void setPartBackground(int nColor) {
		cBackGround[PART] = new Color(nColor);
		createRowImages();
	}
	public void setPartForeground(int nColor) {
		cForeGround[PART] = new Color(nColor);
		createRowImages();
	}
	public void setMemberBackground(int nColor) {
		cBackGround[MEMBER] = new Color(nColor);
		createRowImages();
	}
	public void setMemberForeground(int nColor) {
		cForeGround[MEMBER] = new Color(nColor);
		createRowImages();
	}	
	public void setGridColor(int nColor) {
		cGrid = new Color(nColor);
		repaint();
	}
	public Color getGridColor() {
		return cGrid;
	}
	public void setBorderColor(int nColor) {
		cBorder = new Color(nColor);
		repaint();
	}
	public Color getBorderColor() {
		return cBorder;
	}
	public void setRedTextColor(int nColor) {
		cRedText = new Color(nColor);
		repaint();
	}
	public Color getRedTextColor() {
		return cRedText;
	}
	/**
	 * Only the row-button column uses this colour, so repainting that column is enough.
	 */
	public void setLeftButtonColor(int nColor) {
		cLeftButtonColor = new Color(nColor);
		paintLeftView();
	}
	public Color getLeftButtonColor() {
		return cLeftButtonColor;
	}
	public void setMenuBackground(int nColor) {
		cMenuBackground = new Color(nColor);
		for (int i=0; i<3; i++) {
			radioButtons[i].setBackground(cMenuBackground);
		}
		repaint();
	}
	public Color getMenuBackground() {
		return cMenuBackground;
	}
	public void setMenuForeground(int nColor) {
		cMenuForeground = new Color(nColor);
		for (int i=0; i<3; i++) {
			radioButtons[i].setForeground(cMenuForeground);
		}
		repaint();
	}
	public Color getMenuForeground() {
		return cMenuForeground;
	}
	/**
	 * Both label images are repainted because both use the label colours.
	 */
	public void setLabelBackground(int nColor) {
		cLabelBackground = new Color(nColor);
		paintLeftLabel();
		paintRightLabel();
	}
	public Color getLabelbackground() {
		return cLabelBackground;
	}
	public void setLabelForeground(int nColor) {
		cLabelForeground = new Color(nColor);
		paintLeftLabel();
		paintRightLabel();
	}
	public Color getLabelForeground() {
		return cLabelForeground;
	}
	public void setScrollbarBackground(int nColor) {
		cScrollBackground = new Color(nColor);
		scrollHorisontal.setBackground(cScrollBackground);
		scrollHorisontal.repaint();
		scrollVertical.setBackground(cScrollBackground);
		scrollVertical.repaint();
	}
	public Color getScrollbarBackground() {
		return cScrollBackground;
	}
	public void setScrollbarForeground(int nColor) {
		cScrollForeground = new Color(nColor);
		scrollHorisontal.setForeground(cScrollForeground);
		scrollHorisontal.repaint();
		scrollVertical.setForeground(cScrollForeground);
		scrollVertical.repaint();
	}
	public Color getScrollbarForeground() {
		return cScrollForeground;
	}
	/**
	 * Redraws every row so the time cells use the new format.
	 */
	public void setTimeFormat(int type) {
		nTimeFormat = type;
		drawAllRows();
	}
	public int getTimeFormat() {
		return nTimeFormat;
	}
	
	/**
	 * Stored zero-based with 0 for Sunday; Calendar numbers Sunday as 1, so it receives day + 1,
	 * and 1 becomes Calendar.MONDAY.
	 */
	public void setFirstWeekDay(int day) {
		nFirstWeekDay = day;
		calendar.setFirstDayOfWeek(nFirstWeekDay+1);
	}
	public int getFirstWeekDay() {
		return nFirstWeekDay;
	}
	/**
	 * Also read by getDay1Week1 when week numbers are computed.
	 */
	public void setMinimalDaysInFirstWeek(int nMinDays) {
		nMinimalDaysInFirstWeek = nMinDays;
		calendar.setMinimalDaysInFirstWeek(nMinimalDaysInFirstWeek);
	}
	public int getMinimalDaysInFirstWeek() {
		return nMinimalDaysInFirstWeek;
	}
	
	/**
	 * Opens the editor over a cell: x starts after the bar and text column and moves one or two
	 * date widths right for the end date or planned time, y comes from index2y, and the current
	 * value is shown in the display format. The index must name an existing row, since textRow is
	 * dereferenced at once.
	 */
	public void setTextField(int nColumn, int nIndex) {
		nTextColumn = nColumn;
		int x = nBarWidth + 1 + nTextWidth;
		int y = index2y(nIndex);
		int nWidth = 0;
		String s = "";
		textRow = getRow(nIndex);
		switch (nColumn) {
		case START_DATE:
			nWidth = nDateWidth;
			s = day2string(textRow.nDayStart, nDateFormat);
			break;
		case END_DATE:
			nWidth = nDateWidth;
			s = day2string(textRow.nDayEnd, nDateFormat);	
			x += nDateWidth;
			break;
		case PLANNED_TIME:
			nWidth = nTimeWidth;
			s = minutes2string(textRow.nPlannedTime, nTimeFormat);
			x += 2 * nDateWidth;
			// In keep-top mode, opening a phase's time unlocks every row below it in the phase,
			// while opening a part's time unlocks only the member rows of that phase, so the new
			// value can be spread again.
			if (nCalculateType == CALC_KEEP_TOP && textRow.nType != MEMBER) {
				unlockPhaseRows(textRow, (textRow.nType == PART));
			}
			break;
		}
		sTextField = s;
		textField.setBounds(x, y, nWidth, nRowHeight);
		textField.setText(s);
		textField.setVisible(true);
		// The first six characters are selected, the full length of a two-digit-year date, so
		// typing replaces it.
		textField.select(0,6);
		textField.requestFocus();	
		repaint();
	}
	/**
	 * Commits the editor if it is open, then hides it. A planned-time entry that fails to parse
	 * throws before the assignment, so the row keeps its old time; date text equal to the opened
	 * text is not parsed at all.
	 */
	public void hideTextField() {
		if (textField.isVisible()) {
			String s = textField.getText();
			if (nTextColumn == PLANNED_TIME) {
				try {
					bCalculatingTimes = true;
					// nOld starts as the negated old time and, once the new time has been spread
					// down, becomes the change to pass upward: 300 changed to 450 gives -300 + 450
					// = 150 for the part, the phase and the project total.
					int nOld = -textRow.nPlannedTime;
					textRow.nPlannedTime = string2minutes(s);
					// In add-to-top mode, and for phases in either mode, the new time is spread
					// proportionally to the rows below and the difference is added above; in
					// keep-top mode the row is then locked.
					if (nCalculateType == CALC_ADD_TO_TOP || textRow.nType == PHASE) {
						calcSubLevelTimes(textRow);
						nOld += textRow.nPlannedTime;
						calcTopLevelTimes(textRow, nOld);
						nProjectTime += nOld;
						if (nCalculateType == CALC_KEEP_TOP) {
							textRow.bLocked = true;
						}
					} else {
						// Keep-top part edit: the part is locked while its sibling parts absorb
						// the difference, then each unlocked part re-spreads its time to its
						// members through the row after it, which is its first member.
						if (textRow.nType == PART) {
							textRow.bLocked = true;
							calcThisLevelTimes(textRow);
							textRow.bLocked = false;
							GantRow row = getFirstRowInPhase(textRow);
							for ( ; row != null && row.nPhaseId == textRow.nPhaseId; row = row.nextGantRow) {
								if (row.nType == PART && ! row.bLocked) {
									calcThisLevelTimes(row.nextGantRow);
								}
							}
							textRow.bLocked = true;
						} else {
// member
							textRow.bLocked = true;
							// Keep-top member edit: siblings absorb the difference; when at most
							// one member of the part is left unlocked, the part row is locked too.
							calcThisLevelTimes(textRow);
							if (areAllMembersLocked(textRow)) {
								GantRow row = getFirstRowInPart(textRow);
								row.bLocked = true;
								drawLeftRow(row, COLUMN_TIME);
							}
						}
						// The same rule one level up: once at most one part of the phase stays
						// unlocked, the phase row is locked.
						if (areAllPartsLocked(textRow)) {
							GantRow row = getFirstRowInPhase(textRow);
							row.bLocked = true;
							drawLeftRow(row, COLUMN_TIME);
						}
					}
					// Member times changed, so every member row's percent is recomputed.
					calcAllPercents();
					bCalculatingTimes = false;
				} catch (NumberFormatException e) {
					bCalculatingTimes = false;
				}
				drawRow(textRow, COLUMN_TIME);
			} else {
// START_DATE | END_DATE
				if (sTextField.compareTo(s) != 0) {
					try {
						// Field offsets of the two-digit parts: YYMMDD reads year 0, month 2, day
						// 4; MMDDYY reads month 0, day 2, year 4; DDMMYY keeps the defaults, day
						// 0, month 2, year 4.
						int nYYYY = 4;
						int nMM = 2;
						int nDD = 0;
						if (nDateFormat == YYMMDD) {
							nYYYY = 0;
							nDD = 4;
						} else if (nDateFormat == MMDDYY) {
							nMM = 0;
							nDD = 2;
						}
						int year = Integer.parseInt(s.substring(nYYYY, nYYYY+2));
						// Two-digit years map into 1970 to 2069: "05" becomes 2005, "85" stays
						// 1985.
						year += 1900;
						if (year < 1970) year += 100;
						int month = Integer.parseInt(s.substring(nMM, nMM+2))-1;
						int day = Integer.parseInt(s.substring(nDD, nDD+2));
						// Noon keeps the instant inside the day before date2day divides it down.
						calendar.set(year, month, day, 12, 0, 0);
						int nDay = date2day(calendar.getTime());
						bCalculatingTimes = true;
						// setStartDay or setEndDay clamps the day and ripples it to sub and top
						// rows; the member day plans and percents then follow the new spans.
						if (nTextColumn == START_DATE) {
							setStartDay(textRow, nDay);
							drawRow(textRow, COLUMN_START);
						} else {
							setEndDay(textRow, nDay);
							drawRow(textRow, COLUMN_END);
						}
						calcMemberPlan(textRow);
						calcAllPercents();
						bCalculatingTimes = false;
					} catch (NumberFormatException e) {
					} catch (StringIndexOutOfBoundsException e) {}  // a date shorter than six digits
				}
			}
			textField.setVisible(false);
			repaint();
		}
	}
	/**
	 * Commits the current cell, then opens the next one in reading order over start, end and
	 * planned time: down from a row's planned time goes to the next row's start date, up from a
	 * start date to the previous row's planned time. At the first cell of the first row or the
	 * last cell of the last row it reopens the same cell.
	 */
	private void moveTextField(boolean bUp) {
		hideTextField();
		int nColumn = nTextColumn;
		int nIndex = textRow.nIndex;
		if (bUp) {
			if (nIndex > 0 || nColumn > START_DATE) {
				nColumn--;
				if (nColumn < START_DATE) {
					nColumn = PLANNED_TIME;
					nIndex--;
				}
			}
		} else {
			if (nIndex < nGantRowCount - 1 || nColumn < PLANNED_TIME) {
				nColumn++;
				if (nColumn > PLANNED_TIME) {
					nColumn = START_DATE;
					nIndex++;
				}
			}
		}
		setTextField(nColumn, nIndex);
	}
	
	// ItemListener
	public void itemStateChanged(ItemEvent e) {
		// Finds the index of the selected radio button, which matches the calendar type numbering;
		// 3 for no match is ignored by setCalendarType.
		Checkbox selectedCheckbox = cbgCalendarType.getSelectedCheckbox();
		int i = 0;
		for ( ; i<3 && radioButtons[i] != selectedCheckbox; i++);
		setCalendarType(i);
	}

	// MouseListener
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {
		// Any click first commits an open editor.
		hideTextField();
		// A click gives the chart the keyboard focus; the cell editor takes it when a cell opens.
		requestFocus();
		// Column hit test on the left view. Clicks on the row button or the text column, beyond
		// the time column, or below the last row, open no editor.
		if (e.getX() < nLeftViewWidth && e.getY() > (nMenuHeight + nLabelHeight)) {
			int nIndex = 0;
			int x = e.getX();
			int y = e.getY();
			// y2index turns the screen y into a row index through the scroll position.
			nIndex = y2index(y);
			// x becomes relative to the start-date column; a negative value lies on the row button
			// or the text column.
			x -= nBarWidth + 1 + nTextWidth;
			int nColumn = START_DATE;
			if (x < 0 || getRow(nIndex) == null) {
				return;
			}
			x -= nDateWidth;
			if (x < 0) {
			 	nColumn = START_DATE;
			} else {
				x -= nDateWidth;
				if (x < 0) {
				 	nColumn = END_DATE;
				} else {
					x -= nTimeWidth;
					if (x < 0) {
					 	nColumn = PLANNED_TIME;
					} else {
						return;
					}	
				}				
			}
			setTextField(nColumn, nIndex);
		}
	}

	// MouseMotionListener
	public void mouseMoved(MouseEvent e) {
		// The first plain move after a drag finishes it: the dragged row and the rows below it get
		// new day plans and every percent is recomputed once, not on every drag step.
		if (bMouseDragged) {
			bMouseDragged = false;
			while (bCalculatingTimes);
			bCalculatingTimes = true;
			calcMemberPlan(gantRow);
			calcAllPercents();
			bCalculatingTimes = false;
			popupInfo.setVisible(false);
			repaint();
		}
		// Drag modes are cleared on every move and re-armed below only when the pointer rests on a
		// bar.
		nResizing = 0;
		bMoving = false;
		int nx = e.getX();
		int ny = e.getY();
		int nIndex = y2index(ny);
		gantRow = getRow(nIndex);
		// Only the percent column and the right view react, below the labels and on an existing
		// row. nx becomes an x in the right view image: minus the table width, plus the scroll
		// offset, minus one for the border; over the percent column bTotalPopup shows the row's
		// whole span.
		if (nx > nLeftViewWidth - nPercentWidth && ny > nMenuHeight + nLabelHeight
			&& gantRow != null)
		{
			ny -= index2y(nIndex);
			nx -= nLeftViewWidth;
			nx += nLeftOffset;
			nx--;
			boolean bTotalPopup = e.getX() <= nLeftViewWidth;
			drawPopUp(gantRow, x2day(nx), true, bTotalPopup);
			// The bar hit zone is rows 2 to nRowHeight - 3 of the row and two pixels beyond each
			// end; within three pixels of the start edge resizes the start, near the end edge
			// resizes the end, elsewhere moves. For a bar from 140 to 196, x 141 resizes the
			// start, x 194 the end, and x 160 moves with offset 20.
			if (!bTotalPopup && ny >= 2 && ny <= nRowHeight-3
				&& nx >= gantRow.nStartX - 2 && nx <= gantRow.nEndX + 2)
			{
				if (nx < gantRow.nStartX + 3) {
					setCursorType(Cursor.W_RESIZE_CURSOR);
					nCursorOffset = nx - gantRow.nStartX;
					nResizing = 1;
				} else if (nx > gantRow.nEndX - 3) {
					setCursorType(Cursor.W_RESIZE_CURSOR);
					nCursorOffset = nx - gantRow.nEndX;
					nResizing = 2;
				} else {
					setCursorType(Cursor.MOVE_CURSOR);
					nCursorOffset = nx - gantRow.nStartX;
					bMoving = true;
				}
			} else {
				setCursorType(Cursor.DEFAULT_CURSOR);
			}
		} else {
			setCursorType(Cursor.DEFAULT_CURSOR);
			popupInfo.setVisible(false);
			popupInfo.isTotal = false;
		}

	}
	/**
	 * A new Cursor is only set when the type changes.
	 */
	private void setCursorType(int nType) {
		if (nType == nCursorType) {
			return;
		}
		setCursor(new Cursor(nType));
		nCursorType = nType;
	}
	/**
	 * Acts only when mouseMoved armed a resize or move. Dragging beyond either side of the right
	 * view scrolls it by the overshoot, clamped between 0 and nRightViewWidth - nScrollWidth.
	 */
	public void mouseDragged(MouseEvent e) {
		if (nResizing == 0 && !bMoving) {
			return;
		}
		bMouseDragged = true;
		int nx = e.getX();
		nx -= nLeftViewWidth + 1;
		int nOffsetMax = nRightViewWidth - nScrollWidth;
		if (nLeftOffset < nOffsetMax && nx > nScrollWidth) {
			nLeftOffset += nx - nScrollWidth;
			if (nLeftOffset > nOffsetMax) {
				nLeftOffset = nOffsetMax;
			}
			scrollHorisontal.setValue(nLeftOffset);
			repaint();
		} else if (nLeftOffset > 0 && nx < 0) {
			nLeftOffset += nx;
			if (nLeftOffset < 0) {
				nLeftOffset = 0;
			}
			scrollHorisontal.setValue(nLeftOffset);
			repaint();
		}
		// nCursorOffset keeps the grab point of the bar fixed, and the half-day shift rounds to
		// the nearest day instead of down: back from the right edge of the end day, forward from
		// the left edge of the start day.
		nx += nLeftOffset - nCursorOffset + (nResizing == 2 ? -nPixelsPerDay / 2 : nPixelsPerDay / 2);
		int day = x2day(nx);
// skip while a previous drag step is still being calculated
		if (bCalculatingDays) return;
		bCalculatingDays = true;
		// Resizing shows the day popup for the new edge; the row changes and the view repaints
		// only when the clamped day differs.
		if (nResizing == 1) {
			drawPopUp(gantRow, day, false, false);
			if (setStartDay(gantRow, day)) {
				repaint();
			}
		} else if (nResizing == 2) {
			drawPopUp(gantRow, day, false, false);
			if (setEndDay(gantRow, day)) {
				repaint();
			}
		} else if (bMoving) {
			popupInfo.setVisible(false);
			// A move keeps the bar length and pushes the start back inside the project range:
			// length 10 with project end 200 turns a drop at 195 into a start at 190.
			int nLength = gantRow.nDayEnd - gantRow.nDayStart;
			if (day < nProjectStart) {
				day = nProjectStart;
			}
			if (day + nLength > nProjectEnd) {
				day = nProjectEnd - nLength;
			}
			// nOffset is old start minus new start, so positive means earlier; sub rows shift by
			// the same amount and parents are refitted.
			int nOffset = gantRow.nDayStart - day;
			if (nOffset != 0) {
				gantRow.setStart(day);
				gantRow.setEnd(day + nLength);
				bIsChanged = true;
				drawRow(gantRow, COLUMN_START + COLUMN_END);
				moveSubLevels(gantRow, nOffset);
				moveTopLevels(gantRow);
				repaint();
			}
		}
		
		bCalculatingDays = false;

	}

	/**
	 * Clamps the day into nProjectStart..nDayEnd and returns false when that leaves the start
	 * unchanged. Otherwise it stores and draws the start, marks the chart changed, and passes the
	 * shift to the sub rows and the new span to the parent. Start 100, end 110 and day 115 clamp
	 * to 110, an offset of -10.
	 */
	private boolean setStartDay(GantRow row, int day) {
		if (row.nDayStart == day) {
			return false;
		}
		if (day > row.nDayEnd) {
			day = row.nDayEnd;
		}
		if (day < nProjectStart) {
			day = nProjectStart;
		}
		int nOffset = row.nDayStart - day;
		if (nOffset == 0) {
			return false;
		}
		row.setStart(day);
		drawRow(row, COLUMN_START);
		bIsChanged = true;
		moveSubLevelStart(row, nOffset);
		moveTopLevels(row);
		return true;
	}
	/**
	 * Counterpart of setStartDay for the end, clamped into nDayStart..nProjectEnd, with nOffset
	 * old end minus new end.
	 */
	private boolean setEndDay(GantRow row, int day) {
		if (row.nDayEnd == day) {
			return false;
		}
		if (day < row.nDayStart) {
			day = row.nDayStart;
		}
		if (day > nProjectEnd) {
			day = nProjectEnd;
		}
		int nOffset = row.nDayEnd - day;
		if (nOffset == 0) {
			return false;
		}
		row.setEnd(day);
		drawRow(row, COLUMN_END);
		bIsChanged = true;
		moveSubLevelEnd(row, nOffset);
		moveTopLevels(row);
		return true;
	}

	/**
	 * Sub rows are the rows that follow with a higher kind, up to the next row of the same or a
	 * higher level. An earlier start (positive offset) changes them only under bAdjustSub,
	 * shifting their starts by the same amount. A later start moves each sub row that now begins
	 * too early, or every one under bAdjustSub, and keeps all inside the new span with start not
	 * after end.
	 */
	private void moveSubLevelStart(GantRow row, int nOffset) {
		int nType = row.nType;
		int nDayStart = row.nDayStart;
		int nDayEnd = row.nDayEnd;
		GantRow subRow = row.nextGantRow;
		if (nOffset > 0) {
			while (bAdjustSub && subRow != null && subRow.nType > nType) {
				subRow.setStart(subRow.nDayStart - nOffset);
				drawRow(subRow, COLUMN_START);
				subRow = subRow.nextGantRow;
			}
		} else {
			while (subRow != null && subRow.nType > nType) {
				if (subRow.nDayStart < nDayStart || bAdjustSub) {
					// Without bAdjustSub the whole sub bar slides right by its overshoot: parent
					// start 100 to 105 with a sub row 102..108 gives nOffsetSub -3 and 105..111,
					// clipped to the parent end.
					int nOffsetSub = nOffset;
					if (!bAdjustSub) {
						nOffsetSub = subRow.nDayStart - nDayStart;
					}
					subRow.setStart(subRow.nDayStart - nOffsetSub);
					if (subRow.nDayStart < nDayStart) {
						subRow.setStart(nDayStart);
					}
					if (subRow.nDayEnd < nDayStart) {
						subRow.setEnd(nDayStart);
					}
					if (subRow.nDayStart > nDayEnd) {
						subRow.setStart(nDayEnd);
					}
					if (! bAdjustSub) {
						subRow.setEnd(subRow.nDayEnd - nOffsetSub);
						if (subRow.nDayEnd > nDayEnd) {
							subRow.setEnd(nDayEnd);
						}
					}
					if (subRow.nDayStart > subRow.nDayEnd) {
						subRow.setStart(subRow.nDayEnd);
					}
					drawRow(subRow, COLUMN_START + COLUMN_END);
				}
				subRow = subRow.nextGantRow;
			}
		}
	}
	/**
	 * Counterpart for the end: a later end (negative offset) stretches sub ends only under
	 * bAdjustSub; an earlier one slides any sub bar that now ends too late left by its overshoot,
	 * or shifts every sub end under bAdjustSub, then clips to the parent span.
	 */
	private void moveSubLevelEnd(GantRow row, int nOffset) {
		int nType = row.nType;
		int nDayStart = row.nDayStart;
		int nDayEnd = row.nDayEnd;
		GantRow subRow = row.nextGantRow;
		if (nOffset < 0) {
			while (bAdjustSub && subRow != null && subRow.nType > nType) {
				subRow.setEnd(subRow.nDayEnd - nOffset);
				drawRow(subRow, COLUMN_END);
				subRow = subRow.nextGantRow;
			}
		} else {
			while (subRow != null && subRow.nType > nType) {
				if (subRow.nDayEnd > nDayEnd || bAdjustSub) {
					int nOffsetSub = nOffset;
					if (! bAdjustSub) {
						nOffsetSub = subRow.nDayEnd - nDayEnd;
					}
					subRow.setEnd(subRow.nDayEnd - nOffsetSub);
					if (subRow.nDayEnd > nDayEnd) {
						subRow.setEnd(nDayEnd);
					}
					if (subRow.nDayStart > nDayEnd) {
						subRow.setStart(nDayEnd);
					}
					if (subRow.nDayEnd < nDayStart) {
						subRow.setEnd(nDayStart);
					}
					if (! bAdjustSub) {
						subRow.setStart(subRow.nDayStart - nOffsetSub);
						if (subRow.nDayStart < nDayStart) {
							subRow.setStart(nDayStart);
						}
					}
					if (subRow.nDayEnd < subRow.nDayStart) {
						subRow.setEnd(subRow.nDayStart);
					}
					drawRow(subRow, COLUMN_START + COLUMN_END);
				}
				subRow = subRow.nextGantRow;
			}
		}
	}
	/**
	 * Shifts every sub row's start and end by the same offset, as when a whole bar is moved.
	 */
	private void moveSubLevels(GantRow row, int nOffset) {
		int nType = row.nType;
		GantRow subRow = row.nextGantRow;
		while (subRow != null && subRow.nType > nType) {
			subRow.setStart(subRow.nDayStart - nOffset);
			subRow.setEnd(subRow.nDayEnd - nOffset);
			drawRow(subRow, COLUMN_START + COLUMN_END);
			subRow = subRow.nextGantRow;
		}
	}
	
	/**
	 * Refits the parent after a child changed: a member's parent is the first row of its part, a
	 * part's the first row of its phase. Under bAdjustTop the parent takes exactly the earliest
	 * start and latest end among rows of the child's kind below it; otherwise it only grows to
	 * include the child. When a part changed because of a member, the part's phase is refitted in
	 * turn.
	 */
	private void moveTopLevels(GantRow row) {
		if (row.nType == PHASE) {
			return;
		}
		boolean bChanged = false;
		int nType = row.nType;
		int nDayStart = row.nDayStart;
		int nDayEnd = row.nDayEnd;
		GantRow last = null;
		GantRow first = null;
		if (nType == MEMBER) {
			first = getFirstRowInPart(row);
			last = getLastRowInPart(row);
		} else {
			first = getFirstRowInPhase(row);
			last = getLastRowInPhase(row);
		}
		if (bAdjustTop) {
			// Walks backward from the last row of the group to the row just after the parent.
			while (last != first) {
				if (last.nType == nType) {
					if (last.nDayStart < nDayStart) {
						nDayStart = last.nDayStart;
					}
					if (last.nDayEnd > nDayEnd) {
						nDayEnd = last.nDayEnd;
					}
				}
				last = last.prevGantRow;
			}
			if (first.nDayStart != nDayStart) {
				first.setStart(nDayStart);
				bChanged = true;
			}
			if (first.nDayEnd != nDayEnd) {
				first.setEnd(nDayEnd);
				bChanged = true;
			}
		} else {
			if (first.nDayStart > nDayStart) {
				first.setStart(nDayStart);
				bChanged = true;
			}
			if (first.nDayEnd < nDayEnd) {
				first.setEnd(nDayEnd);
				bChanged = true;
			}
		}
		if (bChanged) {
			drawRow(first, COLUMN_START + COLUMN_END);
			if (nType == MEMBER) {
				moveTopLevels(first);
			}
		}
	}
	/**
	 * Adds a time change to the rows above: a member first rebuilds its own day plan and passes
	 * the change to its part, and the phase gets it as well. Phases and zero changes stop here.
	 */
	private void calcTopLevelTimes(GantRow row, int nTime) {
		if (row.nType == PHASE || nTime == 0) {
			return;
		}
		if (row.nType == MEMBER) {
			row.recalcPlanPerDay(true);
			row = getFirstRowInPart(row);
			row.nPlannedTime += nTime;
			drawLeftRow(row, COLUMN_TIME);
		}
		GantRow phaseRow = getFirstRowInPhase(row);
		phaseRow.nPlannedTime += nTime;
		drawLeftRow(phaseRow, COLUMN_TIME);
	}
	/**
	 * Spreads a part's or phase's time over the next level in proportion, in integer minutes: a
	 * phase set to 600 with parts of 100 and 200 gives 200 and 400. When those rows hold no time
	 * they share it equally, so three empty parts of a 100-minute phase get 33 each. Parts recurse
	 * into their members, and the row finally takes the sum of its rounded children, 99 in the
	 * second case.
	 */
	private void calcSubLevelTimes(GantRow row) {
		if (row.nType == MEMBER) {
			return;
		}
		int nCount = 0;
		int nType = row.nType + 1;
		int nTimeRowTotal = row.nPlannedTime;
		int nTimeSubTotal = 0;
		int nNewTimeTotal = 0;
		GantRow lastRow = null;
		GantRow subRow = row.nextGantRow;
		if (row.nType == PHASE) {
			lastRow = getLastRowInPhase(row);
		} else {
			lastRow = getLastRowInPart(row);
		}
		// lastRow bounds the group: the loop stops at the first row whose predecessor is lastRow.
		while (subRow != null && subRow.prevGantRow != lastRow) {
			if (subRow.nType == nType) {
				nTimeSubTotal += subRow.nPlannedTime;
				nCount++;
			}
			subRow = subRow.nextGantRow;
		}
		// Nothing is rescaled when the children already add up.
		if (nTimeSubTotal == nTimeRowTotal) {
			return;
		}
		subRow = row.nextGantRow;
		while (subRow != null && subRow.prevGantRow != lastRow) {
			if (subRow.nType == nType) {
				if (nTimeSubTotal != 0) {
					subRow.nPlannedTime = nTimeRowTotal * subRow.nPlannedTime / nTimeSubTotal;
				} else {
					subRow.nPlannedTime = nTimeRowTotal / nCount;
				}
				if (nType == PART) {
					calcSubLevelTimes(subRow);
				} else {
					subRow.recalcPlanPerDay(true);
					drawLeftRow(subRow, COLUMN_TIME);
				}
				nNewTimeTotal += subRow.nPlannedTime;
			}
			subRow = subRow.nextGantRow;
		}
		row.nPlannedTime = nNewTimeTotal;
		drawLeftRow(row, COLUMN_TIME);
	}
	/**
	 * Keeps the parent's time fixed while one row changed: locked siblings, the edited row
	 * included once the caller locked it, are subtracted from the parent's time and the rest is
	 * spread over unlocked siblings in proportion. Part 600, an edited member locked at 250 and
	 * unlocked members of 100 and 200 give a budget of 350, scaled to 116 and 233; the missing
	 * minute goes to the last unlocked member, making 234.
	 */
	private void calcThisLevelTimes(GantRow row) {
		GantRow topRow;
		if (row.nType == PART) {
			topRow = getFirstRowInPhase(row);
		} else {
			topRow = getFirstRowInPart(row);
		}
		int nCount = 0;
		int nType = row.nType;
		int nTimeTopLevel = topRow.nPlannedTime;
		int nTimeThisLevel = 0;
		int nNewTimeTotal = 0;
		GantRow lastRow = null;
		GantRow thisRow = topRow.nextGantRow;
		if (topRow.nType == PHASE) {
			lastRow = getLastRowInPhase(topRow);
		} else {
			lastRow = getLastRowInPart(topRow);
		}
		while (thisRow != null && thisRow.prevGantRow != lastRow) {
			if (thisRow.nType == nType) {
				if (! thisRow.bLocked) {
					nTimeThisLevel += thisRow.nPlannedTime;
					nCount++;
				} else {
					nTimeTopLevel -= thisRow.nPlannedTime;
				}
			}
			thisRow = thisRow.nextGantRow;
		}
		// When locked rows exceed the parent, the edited row gives up the excess and the unlocked
		// rows share nothing.
		if (nTimeTopLevel < 0) {
			row.nPlannedTime += nTimeTopLevel;
			nTimeTopLevel = 0;
		}
		if (nTimeThisLevel == nTimeTopLevel) {
			return;
		}
		// With no unlocked sibling the rounding remainder falls on the row itself.
		GantRow lastUnlocked = row;
		thisRow = topRow.nextGantRow;
		while (thisRow != null && thisRow.prevGantRow != lastRow) {
			if (thisRow.nType == nType && ! thisRow.bLocked) {
				if (nTimeThisLevel != 0) {
					thisRow.nPlannedTime = nTimeTopLevel * thisRow.nPlannedTime / nTimeThisLevel;
				} else {
					thisRow.nPlannedTime = nTimeTopLevel / nCount;
				}
				if (nType == MEMBER) {
					thisRow.recalcPlanPerDay(true);
				}
				drawLeftRow(thisRow, COLUMN_TIME);
				nNewTimeTotal += thisRow.nPlannedTime;
				lastUnlocked = thisRow;
			}
			thisRow = thisRow.nextGantRow;
		}
		lastUnlocked.nPlannedTime += nTimeTopLevel - nNewTimeTotal;
		drawLeftRow(lastUnlocked, COLUMN_TIME);
		drawLeftRow(topRow, COLUMN_TIME);
		if (row.nType == MEMBER) {
			row.recalcPlanPerDay(true);
		}
	}
	/**
	 * Clears every lock and redraws the time cells, removing the lock dots.
	 */
	private void unlockAllRows() {
		GantRow row = firstGantRow;
		while (row != null) {
			row.bLocked = false;
			drawLeftRow(row, COLUMN_TIME);
			row = row.nextGantRow;
		}
	}
	/**
	 * Walks the rows after the phase row while the phase id matches; with bPartsOnly only member
	 * rows are unlocked, otherwise every row.
	 */
	private void unlockPhaseRows(GantRow row, boolean bPartsOnly) {
		int nPhaseId = row.nPhaseId;
		GantRow phaseRow = getFirstRowInPhase(row).nextGantRow;
		while (phaseRow != null && phaseRow.nPhaseId == nPhaseId) {
			if (! (bPartsOnly && phaseRow.nType != MEMBER)) {
				phaseRow.bLocked = false;
				drawLeftRow(phaseRow, COLUMN_TIME);
			}
			phaseRow = phaseRow.nextGantRow;
		}
	}
	/**
	 * Counts unlocked rows after the part row with the same part id; a single remaining unlocked
	 * row is locked as well and redrawn. The result is true when fewer than two were unlocked.
	 */
	private boolean areAllMembersLocked(GantRow row) {
		int nUnlocked = 0;
		GantRow lastUnlocked = null;
		int nPartId = row.nPartId;
		GantRow partRow = getFirstRowInPart(row).nextGantRow;
		while (partRow != null && partRow.nPartId == nPartId) {
			if (! partRow.bLocked) {
				nUnlocked++;
				lastUnlocked = partRow;
			}
			partRow = partRow.nextGantRow;
		}
		if (nUnlocked == 1) {
			lastUnlocked.bLocked = true;
			drawLeftRow(lastUnlocked, COLUMN_TIME);
		}
		return nUnlocked < 2;
	}
	/**
	 * Same count and rule for the part rows of a phase.
	 */
	private boolean areAllPartsLocked(GantRow row) {
		int nUnlocked = 0;
		GantRow lastUnlocked = null;
		int nPhaseId = row.nPhaseId;
		GantRow partRow = getFirstRowInPhase(row).nextGantRow;
		while (partRow != null && partRow.nPhaseId == nPhaseId) {
			if (partRow.nType == PART && ! partRow.bLocked) {
				nUnlocked++;
				lastUnlocked = partRow;
			}
			partRow = partRow.nextGantRow;
		}
		if (nUnlocked == 1) {
			lastUnlocked.bLocked = true;
			drawLeftRow(lastUnlocked, COLUMN_TIME);
		}
		return nUnlocked < 2;
	}

	/**
	 * Rebuilds day plans for the row and every row up to the end of its part or phase, redrawing
	 * their date cells; recalcPlanPerDay does nothing for non-member rows.
	 */
	private void calcMemberPlan(GantRow row) {
		GantRow lastRow = null;
		switch (row.nType) {
		case PHASE:
			lastRow = getLastRowInPhase(row);
			break;
		case PART:
			lastRow = getLastRowInPart(row);
			break;
		case MEMBER:
			lastRow = row;
			break;
		}
		while (row != null && row.prevGantRow != lastRow) {
			row.recalcPlanPerDay(true);
			drawLeftRow(row, COLUMN_START + COLUMN_END);
			row = row.nextGantRow;
		}
	}
	/**
	 * Percents exist only for member rows; each is recomputed from its member's planned and
	 * working time.
	 */
	private void calcAllPercents() {
		GantRow row = firstGantRow;
		while (row != null) {
			if (row.nType == MEMBER) {
				row.setPercent();
				drawLeftRow(row, COLUMN_PERCENT);
			}
			row = row.nextGantRow;
		}
	}
	/**
	 * Walks the list backward so children are seen before their parents: member spans collect into
	 * the part bounds, part spans into the phase bounds. Parents are widened to cover their
	 * children, or set exactly to them under bAdjustTop. The bounds start inverted, minimum at
	 * project end and maximum at project start, so any child narrows them; a parent without
	 * children has both collapsed to the project start. Returns false when any row changed.
	 */
	private boolean validateAllDates() {
		boolean bValidated = true;
		GantRow row = lastGantRow;
		int nPhaseMin = nProjectEnd;
		int nPhaseMax = nProjectStart;
		int nPartMin = nProjectEnd;
		int nPartMax = nProjectStart;
		while (row != null) {
			switch (row.nType) {
			case PHASE:
				if (nPhaseMin > nPhaseMax) nPhaseMin = nPhaseMax;
				if (row.nDayStart > nPhaseMin || (bAdjustTop && (row.nDayStart != nPhaseMin))) {
					bValidated = false;
					row.setStart(nPhaseMin);
				}
				if (row.nDayEnd < nPhaseMax || (bAdjustTop && (row.nDayEnd != nPhaseMax))) {
					bValidated = false;
					row.setEnd(nPhaseMax);
				}
				nPhaseMin = nProjectEnd;
				nPhaseMax = nProjectStart;
				break;
			case PART:
				if (nPartMin > nPartMax) nPartMin = nPartMax;
				if (row.nDayStart > nPartMin || (bAdjustTop && (row.nDayStart != nPartMin))) {
					bValidated = false;
					row.setStart(nPartMin);
				}
				if (row.nDayEnd < nPartMax || (bAdjustTop && (row.nDayEnd != nPartMax))) {
					bValidated = false;
					row.setEnd(nPartMax);
				}
				if (row.nDayStart < nPhaseMin) nPhaseMin = row.nDayStart;
				if (row.nDayEnd > nPhaseMax) nPhaseMax = row.nDayEnd;
				nPartMin = nProjectEnd;
				nPartMax = nProjectStart;
				break;
			case MEMBER:
				if (row.nDayStart < nPartMin) nPartMin = row.nDayStart;
				if (row.nDayEnd > nPartMax) nPartMax = row.nDayEnd;
				break;
			}
			row = row.prevGantRow;
		}
		return bValidated;
	}
	/**
	 * Also walks backward: each part's time becomes the sum of its members and each phase's the
	 * sum of all members in it, and the project total takes each phase's correction, so a phase of
	 * 500 whose members add to 480 lowers the project time by 20. Returns false when any row
	 * changed.
	 */
	public boolean validateAllTimes() {
		boolean bValidated = true;
		GantRow row = lastGantRow;
		int nPhaseTotal = 0;
		int nPartTotal = 0;
		while (row != null) {
			switch (row.nType) {
			case MEMBER:
				nPhaseTotal += row.nPlannedTime;
				nPartTotal += row.nPlannedTime;
				break;
			case PART:
				if (row.nPlannedTime != nPartTotal) {
					bValidated = false;
					row.nPlannedTime = nPartTotal;
					drawRow(row, COLUMN_TIME);
				}
				nPartTotal = 0;
				break;
			case PHASE:
				if (row.nPlannedTime != nPhaseTotal) {
					bValidated = false;
					nProjectTime -= row.nPlannedTime - nPhaseTotal;
					row.nPlannedTime = nPhaseTotal;
					drawRow(row, COLUMN_TIME);
				}
				nPhaseTotal = 0;
				break;
			}
			row = row.prevGantRow;
		}
		return bValidated;
	}
	/**
	 * Walks back while the phase id matches, so a phase's rows must be contiguous; returns the
	 * first of them.
	 */
	private GantRow getFirstRowInPhase(GantRow row) {
		int nPhaseId = row.nPhaseId;
		GantRow prevRow = null;
		do {
			prevRow = row;
			row = row.prevGantRow;
		} while(row != null && row.nPhaseId == nPhaseId);
		return prevRow;
	}
	/**
	 * Same walk by part id.
	 */
	private GantRow getFirstRowInPart(GantRow row) {
		int nPartId = row.nPartId;
		GantRow prevRow = null;
		do {
			prevRow = row;
			row = row.prevGantRow;
		} while(row != null && row.nPartId == nPartId);
		return prevRow;
	}
	/**
	 * Forward walk to the last contiguous row of the phase.
	 */
	private GantRow getLastRowInPhase(GantRow row) {
		int nPhaseId = row.nPhaseId;
		GantRow nextRow = null;
		do {
			nextRow = row;
			row = row.nextGantRow;
		} while(row != null && row.nPhaseId == nPhaseId);
		return nextRow;
	}
	/**
	 * Forward walk to the last contiguous row of the part.
	 */
	private GantRow getLastRowInPart(GantRow row) {
		int nPartId = row.nPartId;
		GantRow nextRow = null;
		do {
			nextRow = row;
			row = row.nextGantRow;
		} while(row != null && row.nPartId == nPartId);
		return nextRow;
	}

	// KeyListener
	public void keyPressed(KeyEvent e) {
		// Any key hides the popup.
		popupInfo.setVisible(false);
		// In the editor, Tab moves forward and Tab with any modifier backward, Enter moves
		// forward, and Escape restores the opened text before moving on, which leaves an unchanged
		// date untouched.
		if (e.getComponent() == textField) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_TAB:
				moveTextField((e.getModifiers() > 0));
				break;
			case KeyEvent.VK_ENTER:
				moveTextField(false);
				break;
			case KeyEvent.VK_ESCAPE:
				textField.setText(sTextField);
				moveTextField(false);
				break;
			}
			return;
		}
		int nVert = 0;
		int nMaxV = 0;
		boolean bActionOK = true;
		// Scroll values are only read from visible bars; a hidden bar keeps 0 for both value and
		// maximum.
		if (scrollVertical.isVisible()) {
			nVert = scrollVertical.getValue();
			nMaxV = scrollVertical.getMaximum() - scrollVertical.getVisibleAmount();
		}
		int nHori = 0;
		int nMaxH = 0;
		if (scrollHorisontal.isVisible()) {
			nHori = scrollHorisontal.getValue();
			nMaxH = scrollHorisontal.getMaximum() - scrollHorisontal.getVisibleAmount();
		}
		// Chart keys scroll by the bars' unit or block increments, clamped to 0 and to maximum
		// minus visible amount; End and Home jump vertically, and other keys do nothing.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			// Stepping back and forward reopens the editor at the last edited cell; before any
			// cell was edited there is none.
			if (textRow != null) {
				moveTextField(true);
				moveTextField(false);
			}
			break;
		case KeyEvent.VK_UP:
			nVert -= scrollVertical.getUnitIncrement();
			if (nVert < 0) nVert = 0;
			break;
		case KeyEvent.VK_DOWN:
			nVert += scrollVertical.getUnitIncrement();
			if (nVert > nMaxV) nVert = nMaxV;
			break;
		case KeyEvent.VK_PAGE_UP:
			nVert -= scrollVertical.getBlockIncrement();
			if (nVert < 0) nVert = 0;
			break;
		case KeyEvent.VK_PAGE_DOWN:
			nVert += scrollVertical.getBlockIncrement();
			if (nVert > nMaxV) nVert = nMaxV;
			break;
		case KeyEvent.VK_END:
			nVert = nMaxV;
			break;
		case KeyEvent.VK_HOME:
			nVert = 0;
			break;
		case KeyEvent.VK_LEFT:
			nHori -= scrollHorisontal.getUnitIncrement();
			if (nHori < 0) nHori = 0;
			break;
		case KeyEvent.VK_RIGHT:
			nHori += scrollHorisontal.getUnitIncrement();
			if (nHori > nMaxH) nHori = nMaxH;
			break;
		default:
			bActionOK = false;
		}
		if (bActionOK) {
			// Setting a scrollbar value in code fires no adjustment event, so the offsets are
			// applied here directly.
			scrollHorisontal.setValue(nHori);
			scrollVertical.setValue(nVert);
			scrollRepaint(nHori, nVert);
		}
	}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	// AdjustmentListener
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Scrolling with the bars commits and closes the editor and hides the popup before moving
		// the view.
		hideTextField();
		popupInfo.setVisible(false);
		scrollRepaint(scrollHorisontal.getValue(), scrollVertical.getValue());
	}
	/**
	 * Converts pixel values into view offsets: a vertical value of 47 with rows of 20 gives
	 * nTopRow 2 and nTopOffset 7. Offsets of hidden bars stay as they are.
	 */
	private void scrollRepaint(int nHori, int nVert) {
		if (scrollHorisontal.isVisible()) {
			nLeftOffset = nHori;
		}
		if (scrollVertical.isVisible()) {
			nTopRow = nVert / nRowHeight;
			nTopOffset = nVert - nTopRow * nRowHeight;
		}
		repaint();
	}

//***************************************************************************************
// Object methods
//***************************************************************************************
	@Override
	public void update(Graphics g) {
		// Skips the background clear that Component.update performs; paint draws straight over the
		// old content.
		paint(g);
	}
	@Override
	public void paint(Graphics g) {
		// Returns at once while a popup is being built or another paint is running. The menu strip
		// shows the title, project start and end and the project time right-aligned to the end of
		// the time column; views and labels are copied from their images through the scroll
		// offsets.
		if (bDrawingPopup || bPainting) {
			return;
		}
		bPainting = true;
		int nWidth = getBounds().width;
		int nHeight = getBounds().height;
		int x = 5;
		int y = nMenuHeight - 6;
		g.setColor(cMenuBackground);
		g.fill3DRect(0, 0, nWidth, nMenuHeight, true);
		g.setColor(cMenuForeground);
		g.setFont(fontTitle);
		g.drawString(sProjectTitle, x, y);
		x += nBarWidth + nTextWidth;
		g.setFont(fontText);
		g.drawString(sProjectStart, x, y);
		x += nDateWidth;
		g.drawString(sProjectEnd, x, y);
		x += nDateWidth + nTimeWidth - 8;
		String s = "";
		if (nTimeWidth > 0) {
			s = minutes2string(nProjectTime, nTimeFormat);
			g.drawString(s, x - fontMetrics.stringWidth(s), y);
		}
		g.setColor(cScrollBackground);
		if (scrollHorisontal.isVisible()) {
			g.fill3DRect(0, nHeight - nBarWidth, nBarWidth, nBarWidth, true);
			g.fill3DRect(nBarWidth, nHeight - nBarWidth, nLeftViewWidth-nBarWidth, nBarWidth, true);
		}
		if (scrollVertical.isVisible()) {
			g.fill3DRect(nWidth - nBarWidth, nMenuHeight, nBarWidth, nLabelHeight, true);
			if (scrollHorisontal.isVisible()) {
				g.fill3DRect(nWidth - nBarWidth, nHeight - nBarWidth,  nBarWidth,  nBarWidth, true);
			}
		}
		g.setColor(cBorder);
		g.draw3DRect(0, nMenuHeight, nWidth, nHeight-nMenuHeight, true);

		// y is the pixel row of the view images at the top of the visible area.
		y = nTopRow * nRowHeight + nTopOffset;
		if (imgLeftView != null) {
			g.drawImage(imgLeftView, 0, nMenuHeight + nLabelHeight, nLeftViewWidth, nMenuHeight + nLabelHeight + nVisibleHeight,
				0, y, nLeftViewWidth, y + nVisibleHeight, null);
		}
		if (imgLeftLabel != null) {
			g.drawImage(imgLeftLabel, 0, nMenuHeight, null);
		}
		if (imgRightView != null) {
			g.drawImage(imgRightView, nLeftViewWidth, nMenuHeight + nLabelHeight, 
				nLeftViewWidth + nScrollWidth, nMenuHeight + nLabelHeight + nVisibleHeight,
				nLeftOffset, y, nLeftOffset + nScrollWidth, y + nVisibleHeight, null);
		}
		if (imgRightLabel != null) {
			g.drawImage(imgRightLabel, nLeftViewWidth, nMenuHeight, nLeftViewWidth + nScrollWidth, nMenuHeight + nLabelHeight,
				nLeftOffset, 0, nLeftOffset + nScrollWidth, nLabelHeight, null);
		}
		bPainting = false;
	}

//******************************************************
	private void drawPopUp(GantRow row, int day, boolean bAllInfo, boolean bTotalPopup)
	{
		// A null row only hides the popup. The call is skipped while painting, calculating or
		// already drawing, when the popup already shows this row and day, when details are wanted
		// but popups are off, or when this row's total popup is already up. Only member rows show
		// details.
		if (row == null) {
			popupInfo.setVisible(false);
			return;
		}
		if (bDrawingPopup || bCalculatingTimes || bPainting
			|| popupInfo.gantRow == row && popupInfo.day == day
			|| !bPopup && bAllInfo
			|| popupInfo.gantRow == row && popupInfo.isTotal && bTotalPopup)
		{
			return;
		}
		if (bAllInfo && row.nType != MEMBER) {
			bAllInfo = false;
		}
		bDrawingPopup = true;
		popupInfo.allInfo = bAllInfo;
		popupInfo.isTotal = bTotalPopup;
		int nHeight = nPopUpHeight0;
		if (bAllInfo) {
			nHeight = nPopUpHeight1;
		}
		int x = 0;
		int y = index2y(row.nIndex) + nRowHeight + 4;
		// The popup sits below the row, or above it when the full-height popup would reach the
		// horizontal bar; the total popup is centred on the percent column, a day popup on its day
		// and clamped between nXmin and nXmax.
		if (y + nPopUpHeight1 >= getBounds().height - nBarWidth) {
			y = y - nHeight - nRowHeight - 8;
		}
		if (bTotalPopup) {
			x = nLeftViewWidth - nPercentWidth / 2 - nPopUpWidth / 2;
		} else {
			int nXmin = nLeftViewWidth - nLeftOffset + 2;
			int nXmax = getBounds().width - nPopUpWidth - 2;
			if (scrollVertical.isVisible()) {
				nXmax -= nBarWidth;
			}
			x = day2x(day) - nPopUpWidth / 2 + nPixelsPerDay / 2 + nXmin;
			if (x > nXmax) x = nXmax;
			if (x < nXmin) x = nXmin;
		}
		popupInfo.setBounds(x, y, nPopUpWidth, nHeight);
		// Day texts are only recomputed when the day changes.
		if (popupInfo.day != day) {
			popupInfo.day = day;
			calendar.setTime(day2date(day));
			popupInfo.dayName = dayName[calendar.get(Calendar.DAY_OF_WEEK)-1];
			popupInfo.date = calendar.get(Calendar.DAY_OF_MONTH) + "";
			popupInfo.month = monthName[calendar.get(Calendar.MONTH)];
		}
		if (bAllInfo) {
			// Member text carries the six-space indent added by GantRow, which is cut off here.
			popupInfo.memberName = row.sText.substring(6);
			int nPlanned = 0;
			int nWorking = 0;
			// The total popup uses the row's totals over its span, a day popup the member's times
			// for that one day; 300 planned of 480 working shows 62%, and planned time without
			// working time shows 999%.
			if (bTotalPopup) {
				nPlanned = row.nPlannedTotal;
				nWorking = row.nWorkingTotal;
			} else {
				nPlanned = row.memberInfo.getPlannedTime(popupInfo.day);
				nWorking = row.memberInfo.getWorkingTime(popupInfo.day);
			}
			popupInfo.plannedTime = minutes2string(nPlanned, nTimeFormat);
			popupInfo.workingTime = minutes2string(nWorking, nTimeFormat);
			if (nPlanned == 0) {
				popupInfo.percent = "0%";
			} else if (nWorking == 0) {
				popupInfo.percent = "999%";
			} else {
				popupInfo.percent = nPlanned * 100 / nWorking + "%";
			}
		}
		popupInfo.gantRow = row;
		popupInfo.setVisible(true);
		bDrawingPopup = false;
		repaint();
		popupInfo.repaint();
	}
	/**
	 * Redraws every visible row in full, then stamps empty templates below them down to the
	 * visible height; y counts only the rows drawn.
	 */
	private void drawAllRows() {
		int y = 0;
		GantRow row = firstGantRow;
		while (row != null) {
			if (row.bIsVisible) {
				drawRow(row, COLUMN_ALL);
				y += nRowHeight;
			}
			row = row.nextGantRow;
		}
		while (y < nVisibleHeight) {
			gLeftView.drawImage(imgLeftRow[EMPTY], nBarWidth, y, null);
			gRightView.drawImage(imgRightRow[EMPTY], 0, y, null);
			y += nRowHeight;
		}
		repaint();
	}
	public void drawRow(GantRow row, int nColumns) {
		drawLeftRow(row, nColumns);
		drawRightRow(row);
	}
	/**
	 * Draws the chosen cells of one row into the left view at nIndex * nRowHeight. nOffset is the
	 * text inset, 9 minus half the font size, 3 pixels for a 12-point font. Times and percents are
	 * right-aligned, a locked time gets a small dot in its lower right corner, and a percent above
	 * 100 uses the red text colour.
	 */
	public void drawLeftRow(GantRow row, int nColumns) {
		int x0 = nBarWidth;
		int y0 = row.nIndex * nRowHeight;
		int y1 = y0 + nRowHeight - 1;
		int y = y0 + fontMetrics.getAscent() + 2;
		int nOffset = 9 - fontText.getSize() / 2;
		int x = x0;
		int nWidth = 0;
		gLeftView.setFont(fontText);
		if ((nColumns & COLUMN_TEXT) > 0 && nTextWidth > 0) {
			nWidth = nTextWidth;
			gLeftView.setColor(cBackGround[row.nType]);
			gLeftView.fillRect(x, y0, nWidth-1, nRowHeight);
			gLeftView.setColor(cText);
			gLeftView.drawString(row.sText, x + nOffset, y);
		}
		x += nTextWidth;
		if ((nColumns & COLUMN_START) > 0 && nDateWidth > 0) {
			nWidth = nDateWidth;
			gLeftView.setColor(cBackGround[row.nType]);
			gLeftView.fillRect(x, y0, nWidth-1, nRowHeight);
			gLeftView.setColor(cText);
			gLeftView.drawString(day2string(row.nDayStart, nDateFormat), x + nOffset, y);
		}
		x += nDateWidth;
		if ((nColumns & COLUMN_END) > 0 && nDateWidth > 0) {
			nWidth = nDateWidth;
			gLeftView.setColor(cBackGround[row.nType]);
			gLeftView.fillRect(x, y0, nWidth-1, nRowHeight);
			gLeftView.setColor(cText);
			gLeftView.drawString(day2string(row.nDayEnd, nDateFormat), x + nOffset, y);
		}
		x += nDateWidth;
		if ((nColumns & COLUMN_TIME) > 0 && nTimeWidth > 0) {
			nWidth = nTimeWidth;
			gLeftView.setColor(cBackGround[row.nType]);
			gLeftView.fillRect(x, y0, nWidth-1, nRowHeight);
			gLeftView.setColor(cText);
			String s = minutes2string(row.nPlannedTime, nTimeFormat);
			int w = fontMetrics.stringWidth(s);
			gLeftView.drawString(s, x + nWidth - w - nOffset, y);
			if (row.bLocked) {
				gLeftView.fillOval(x + nWidth - 6, y1 - 6, 5, 5);
			}
		}
		x += nTimeWidth;
		if ((nColumns & COLUMN_PERCENT) > 0 && nPercentWidth > 0) {
			nWidth = nPercentWidth;
			gLeftView.setColor(cBackGround[row.nType]);
			gLeftView.fillRect(x, y0, nWidth-1, nRowHeight);
			if (row.nPercent > 100) {
				gLeftView.setColor(cRedText);
			} else {
				gLeftView.setColor(cText);
			}
			gLeftView.drawString(row.sPercent, x + nWidth - fontMetrics.stringWidth(row.sPercent) - nOffset, y);
		}
		// With all columns the vertical lines are redrawn in the grid colour, or in the background
		// colour when the grid is hidden.
		if (nColumns == COLUMN_ALL) {
			if (bGridX) {
				gLeftView.setColor(cGrid);
			} else {
				gLeftView.setColor(cBackGround[row.nType]);
			}
			x = x0 + nTextWidth - 1;
			gLeftView.drawLine(x, y0, x, y1);
			x += nDateWidth;
			gLeftView.drawLine(x, y0, x, y1);
			x += nDateWidth;
			gLeftView.drawLine(x, y0, x, y1);
			x += nTimeWidth;
			gLeftView.drawLine(x, y0, x, y1);
			x += nPercentWidth;
			gLeftView.drawLine(x, y0, x, y1);
		}
		if (bGridY) {
			gLeftView.setColor(cGrid);
			gLeftView.drawLine(nBarWidth, y1, nLeftViewWidth-1, y1);
		}
	}
	/**
	 * Copies the row kind's template, then draws the bar from the left edge of the start day to
	 * the right edge of the end day and stores those x values for the mouse hit test. With
	 * calendar start 691 and 17 pixels per day, days 700 to 704 give 153 and 238.
	 */
	public void drawRightRow(GantRow row) {
		int y = row.nIndex * nRowHeight;
		gRightView.drawImage(imgRightRow[row.nType], 0, y, null);
		gRightView.setColor(cForeGround[row.nType]);
		row.nStartX = day2x(row.nDayStart);
		row.nEndX = day2x(row.nDayEnd) + nPixelsPerDay;
		gRightView.fill3DRect(row.nStartX, y +1, row.nEndX - row.nStartX + 1, nRowHeight - 3, true);
	}

	/**
	 * Reads YYYY-MM-DD by fixed positions. A year before 1970 is raised to 1970, and when a field
	 * fails to parse, that field and the ones after it keep the defaults 1970, January and 1. The
	 * date is set at noon local time and converted to a day number.
	 */
	private int string2day(String s) {
		int year = 1970;
		int month = 0;
		int day = 1;
		try {
			year = Integer.parseInt(s.substring(0, 4));
			if (year < 1970) {
				year = 1970;
			}
			month = Integer.parseInt(s.substring(5, 7))-1;
			day = Integer.parseInt(s.substring(8, 10));
		}
		catch (NumberFormatException e) { }
		calendar.set(year, month, day, 12,0,0);
		return date2day(calendar.getTime());
	}

	/**
	 * Fills the shared dateTmp through day2time.
	 */
	private Date day2date(int nDay) {
		dateTmp.setTime(day2time(nDay));
		return dateTmp;
	}
	/**
	 * Multiplies the day by the milliseconds in a day and adds a constant smaller than one day, so
	 * date2day maps the result straight back to nDay.
	 */
	private long day2time(int nDay) {
		long nTime = nDay;
		nTime *= (1000*60*60*24);
		nTime += 40000000L;
		return nTime;
	}

	/**
	 * Whole days since the epoch, by integer division of the milliseconds.
	 */
	private int date2day(Date date) {
		return (int)(date.getTime() / (1000*60*60*24));
	}

	/**
	 * The DATEFORMATS bits pick the order and the flag bits the separator, '-' by default; months
	 * and days are padded to two digits, the short forms keep the last two digits of the year, and
	 * a value without a matching case gives an empty string.
	 */
	private String day2string(int nDay, int format )
	{
		this.calendar.setTime(day2date(nDay));
		int year = this.calendar.get(Calendar.YEAR);
		int month = this.calendar.get(Calendar.MONTH)+1;
		int day = this.calendar.get(Calendar.DAY_OF_MONTH);
		char separator = '-';

		if((format & GantView.DATE_SLASH) > 0)
		{
			separator = '/';
		}
		else if((format & GantView.DATE_POINT) > 0)
		{
			separator = '.';
		}

		String sReturn = "";
		String s1 = year + "";

		String s2 = "";
		String s3 = "";
		if(month<10)
			s2 = "0";
		s2 += month;
		if(day<10)
			s3 = "0";
		s3 += day;

		switch(format & GantView.DATEFORMATS)
		{
		case GantView.YYYY_MM_DD:
			sReturn = s1 + separator + s2 + separator + s3;
			break;
		case GantView.DD_MM_YYYY:
			sReturn = s3 + separator + s2 + separator + s1;
			break;
		case GantView.MM_DD_YYYY:
			sReturn = s2 + separator + s3 + separator + s1;
			break;
		case GantView.YYYYMMDD:
			sReturn = s1 + s2 + s3;
			break;
		case GantView.DDMMYYYY:
			sReturn = s3 + s2 + s1;
			break;
		case GantView.MMDDYYYY:
			sReturn = s2 + s3 + s1;
			break;
		case GantView.YYMMDD:
			sReturn = s1.substring(2) + s2 + s3;
			break;
		case GantView.DDMMYY:
			sReturn = s3 + s2 + s1.substring(2);
			break;
		case GantView.MMDDYY:
			sReturn = s2 + s3 + s1.substring(2);
			break;
		}
		return sReturn;
	}
	/**
	 * Day 700 with calendar start 691 and 17 pixels per day is x 153; x2day reverses it by integer
	 * division, so x 153 through 169 all give day 700.
	 */
	public int day2x(int nDay) {
		return (nDay - nCalendarStart) * nPixelsPerDay;
	}
	public int x2day(int x) {
		return x / nPixelsPerDay + nCalendarStart;
	}

	/**
	 * Screen y to row index: subtract the menu, the label and a one-pixel border, add the
	 * partial-row scroll offset. Menu 20, label 26, nTopRow 2 and nTopOffset 7 put y 60 in row 2 +
	 * (60 - 47 + 7) / 20 = 3; index2y gives the screen y of a row's top.
	 */
	private int y2index(int y) {
		return nTopRow + (y - nMenuHeight - nLabelHeight - 1 + nTopOffset) / nRowHeight;
	}
	private int index2y(int index) {
		return	(index - nTopRow) * nRowHeight + nMenuHeight + nLabelHeight + 1 - nTopOffset;
	}

	/**
	 * Whole hours come first; the decimal form turns the remaining minutes into hundredths by
	 * truncation, so 130 minutes gives "2.16", or "2:10" as hours and minutes.
	 */
	public String minutes2string(int intMinuten,int nTimeFormat)
	{
		int intStunden = intMinuten/60;
		intMinuten = Math.abs(intMinuten-intStunden*60);
		String sReturn = intStunden+"";
		if(nTimeFormat == GantView.HOURS_DECIMALS)
		{
			sReturn += '.';
			intMinuten = (intMinuten*100)/60;
		}
		else {
			sReturn += ':';
		}
		if(intMinuten<10)
			sReturn += '0';
		sReturn += intMinuten;
		return(sReturn);
	}
		
	/**
	 * Accepts decimal hours with a point or comma, rounded to the nearest minute ("1,5" is 90), or
	 * hours:minutes ("2:15" is 135). Unparsable text throws NumberFormatException, which
	 * hideTextField catches.
	 */
	public int string2minutes(String sString) {
		int nMinutes = 0;
		int nColon = sString.indexOf(':');
		if (nColon < 0) {
			sString = sString.replace(',', '.');
			nMinutes = (int)(Double.valueOf(sString) * 60 + 0.5);
		} else {
			int nHours = Integer.parseInt(sString.substring(0, nColon));
			int nMins = Integer.parseInt(sString.substring(nColon+1));
			nMinutes = nHours * 60 + nMins;
		}
		return nMinutes;
	}
	
	/**
	 * Returns the day number on which week 1 begins for the year whose first day is given: it
	 * steps to the configured first weekday around that day and moves on one week when fewer than
	 * nMinimalDaysInFirstWeek days of that week fall in the new year.
	 */
	private long getDay1Week1(long day) {
		int n = nFirstWeekDay;
		if (n == Calendar.SATURDAY - 1) n = -1;
		long nOffset = (day - 3) % 7;
		long nStart = day - nOffset + n;
		if (nOffset < n) {
			nStart -= 7;
		}
		if (nStart + 7 - day < nMinimalDaysInFirstWeek) {
			nStart += 7;
		}
		return nStart;
	}

	/**
	 * Numbers the calendar's current day by whole weeks since week 1, so 20 days after the start
	 * of week 1 is week 20 / 7 + 1 = 3. Days before this year's week 1 count from the previous
	 * year's week 1, days from next year's week 1 on from that one. The calendar is moved to the
	 * year's first day to find it and then restored.
	 */
	private int getWeekNumber() {
		int year = calendar.get(Calendar.YEAR);
		Date currentDate = calendar.getTime();
		long day = date2day(calendar.getTime());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		long firstDayOfYear = date2day(calendar.getTime());
		calendar.setTime(currentDate);
		long day1Week1 = getDay1Week1(firstDayOfYear);
		if (day < day1Week1) {
			long firstDayOfPrevYear = firstDayOfYear - 365;
			if ((year % 4) == 1) firstDayOfPrevYear--;
			day1Week1 = getDay1Week1(firstDayOfPrevYear);
		} else {
			long firstDayOfNextYear = firstDayOfYear + 365;
			if ((year % 4) == 0) firstDayOfNextYear++;
			long day1Week1Next = getDay1Week1(firstDayOfNextYear);
			if (day >= day1Week1Next) {
				day1Week1 = day1Week1Next;
			}
		}
		return (int)((day - day1Week1) / 7 + 1);
	}

	
//*************************************************************************************************
	public class GantRow {

		/**
		 * Links of the row list, whose order matches nIndex.
		 */
		public GantRow nextGantRow = null;
		public GantRow prevGantRow = null;
		public PlanPerDay firstPlanPerDay = null;
		public PlanPerDay lastPlanPerDay = null;
		public MemberInfo memberInfo = null;
		public boolean bIsVisible = true;
		public String sText;
		public String sPercent;
		public int nType;
		public int nPhaseId;
		public int nPartId;
		public int nUserId;
		public int nDayStart;
		public int nDayEnd;
		/**
		 * Values at addRow or at the last getPostParameter, compared there to find changed rows.
		 */
		public int nOldDayStart;
		public int nOldDayEnd;
		public int nOldPlannedTime;
		/**
		 * Bar edges in right-view pixels, written by drawRightRow and read by the mouse hit test.
		 */
		public int nStartX;
		public int nEndX;
		public int nIndex;
		public int nPlannedTime;
		/**
		 * Member totals over the row's span: planned time from all of the member's rows, working
		 * time from the member's days.
		 */
		public int nPlannedTotal;
		public int nWorkingTotal;
		public int nPercent;
		/**
		 * Set in keep-top mode on rows whose time must not be rescaled.
		 */
		public boolean bLocked = false;

		/**
		 * The kind follows from the ids: a negative part id makes a phase, else a positive user id
		 * a member, else a part. Part and member text is indented by three and six spaces.
		 */
		public GantRow(int nIndex, int nPhaseId, int nPartId, int nUserId, String sText, int nDayStart, int nDayEnd,
			int nPlannedTime) {
			this.nIndex = nIndex;
			nType = PART;
			if (nPartId < 0) {
				nType = PHASE;
			} else if (nUserId > 0) {
				nType = MEMBER;
			}
			this.nPhaseId = nPhaseId;
			this.nPartId = nPartId;
			this.nUserId = nUserId;
			nOldDayStart = nDayStart;
			nOldDayEnd = nDayEnd;
			nOldPlannedTime = nPlannedTime;
			setStart(nDayStart);
			setEnd(nDayEnd);
			this.nPlannedTime = nPlannedTime;
			if (nType == PART) {
				sText = "   "+sText;
			}
			if (nType == MEMBER) {
				sText = "      "+sText;
			}
			this.sText = sText;
			sPercent = "";
		}
		public void setStart(int nDay) {
			nDayStart = nDay;
		}
		public void setEnd(int nDay) {
			nDayEnd = nDay;
		}
		/**
		 * Needs nWorkingTotal from recalcPlanPerDay. 1200 planned over 960 working minutes gives
		 * 125%; no planned time is 0%, and planned time without working time 999%.
		 */
		public void setPercent() {
			nPlannedTotal = memberInfo.getPlannedTime(nDayStart, nDayEnd);
			if (nPlannedTotal == 0) {
				nPercent = 0;
			} else if (nWorkingTotal == 0) {
				nPercent = 999;
			} else {
				nPercent = nPlannedTotal * 100 / nWorkingTotal;
			}
			sPercent = nPercent+"%";
		}
		/**
		 * Appends without checking order; recalcPlanPerDay writes ascending days.
		 */
		public void addPlannedTime(int nDay, int nPlannedTime) {
			PlanPerDay planPerDay = new PlanPerDay(nDay, nPlannedTime);
			if (firstPlanPerDay == null) {
				firstPlanPerDay = planPerDay;
			} else {
				lastPlanPerDay.nextDay = planPerDay;
			}
			lastPlanPerDay = planPerDay;
		}
		/**
		 * Stops at the first later day, relying on ascending order; absent days give 0.
		 */
		public int getPlannedTime(int nDay) {
			for (PlanPerDay plan = firstPlanPerDay; plan != null; plan = plan.nextDay) {
				if (plan.day == nDay) {
					return plan.plannedTime;
				} else if (plan.day > nDay) {
					return 0;
				}
			}
			return 0;
		}
//**********************************************************************
// Spreads nPlannedTime of a member row over its days, weighted by the
// member's working time per day. With bSubtractOldValues the old plan
// is removed from and the new plan added to the member's planned times.
//**********************************************************************
		public void recalcPlanPerDay(boolean bSubtractOldValues) {
			if (this.nType != MEMBER) {
				return;
			}
			int nI = 0;
			int nTotal = 0;
			TimePerDay timePerDay = null;
			PlanPerDay plan = firstPlanPerDay;
			// The old plan is first removed from the member's day totals so that, after the final
			// loop, the member holds only the new plan.
			while (bSubtractOldValues && plan != null) {
				timePerDay = memberInfo.getTimePerDay(plan.day);
				if (timePerDay != null) {
					timePerDay.plannedTime -= plan.plannedTime;
				}
				plan = plan.nextDay;
			}
			plan = firstPlanPerDay;
			// Without any working time the minutes are split evenly over every day of the span;
			// otherwise only days with working time get a share weighted by it, so 600 minutes
			// over days with 480 and 240 working gives 400 and 200.
			nWorkingTotal = memberInfo.getWorkingTime(nDayStart, nDayEnd);
			if (nWorkingTotal == 0) {
				// Existing plan nodes are reused with their days rewritten, and new ones appended
				// when the span needs more.
				int nTimePerDay = nPlannedTime / (nDayEnd - nDayStart + 1);
				for (int d=nDayStart; d<=nDayEnd; d++) {
					if (plan == null) {
						addPlannedTime(d,nTimePerDay);
						plan = lastPlanPerDay;
					} else {
						plan.day = d;
						plan.plannedTime = nTimePerDay;
					}
					nTotal += nTimePerDay;
					plan = plan.nextDay;
				}
			} else {
				for (int d=nDayStart; d<=nDayEnd; d++) {
					timePerDay = memberInfo.getTimePerDay(d);
					if (timePerDay != null && timePerDay.workingTime > 0) {
						int nTimePerDay = nPlannedTime * timePerDay.workingTime / nWorkingTotal;
						if (plan == null) {
							addPlannedTime(d, nTimePerDay);
							plan = lastPlanPerDay;
						} else {
							plan.day = d;
							plan.plannedTime = nTimePerDay;
						}
						nTotal += nTimePerDay;
						plan = plan.nextDay;
					}
				}
			}
			// Leftover nodes from a longer old span get zero time and days after the end, so the
			// list stays ascending.
			nI = nDayEnd;
			while (plan != null) {
				plan.day = ++nI;
				plan.plannedTime = 0;
				plan = plan.nextDay;
			}
			// Rounding loss goes to the first day: 100 minutes over three days without working
			// time gives 33 each, and the first day becomes 34.
			if (nTotal != nPlannedTime) {
				firstPlanPerDay.plannedTime += nPlannedTime - nTotal;
			}
			plan = firstPlanPerDay;
			// The new plan is added back to the member, creating a day entry with zero working
			// time where none existed.
			while (bSubtractOldValues && plan != null) {
				if (plan.plannedTime != 0) {
					timePerDay = memberInfo.getTimePerDay(plan.day);
					if (timePerDay == null) {
						memberInfo.addTimePerDay(plan.day, 0, plan.plannedTime);
					} else {
						timePerDay.plannedTime += plan.plannedTime;
					}
				}
				plan = plan.nextDay;
			}
		}
	}
	
	/**
	 * Minutes of one member row planned on one day, chained in ascending day order.
	 */
	public class PlanPerDay {
		public int day;
		public int plannedTime;
		public PlanPerDay nextDay = null;
		public PlanPerDay(int nDay, int nPlannedTime) {
			this.day = nDay;
			this.plannedTime = nPlannedTime;
		}
	}

	/**
	 * One member's day list in ascending day order, each entry holding working time and the
	 * planned time summed over all of the member's rows.
	 */
	public class MemberInfo {
		public int userId;
		public TimePerDay firstTimePerDay = null;
		public TimePerDay lastTimePerDay = null;
		public MemberInfo(int nUserId) {
			this.userId = nUserId;
		}
		/**
		 * A day at or after the last is appended; an earlier one is inserted before the first
		 * entry whose day is not earlier. Duplicate days are kept, and lookups find the first.
		 */
		public void addTimePerDay(int nDay, int nWorkingTime, int nPlannedTime) {
			TimePerDay timePerDay = new TimePerDay(nDay, nWorkingTime, nPlannedTime);
			if (firstTimePerDay == null) {
				firstTimePerDay = timePerDay;
				lastTimePerDay = timePerDay;
			} else if (nDay >= lastTimePerDay.day) {
				lastTimePerDay.nextDay = timePerDay;
				lastTimePerDay = timePerDay;
			} else {
				TimePerDay prevTime = null;
				TimePerDay nextTime = firstTimePerDay;
				while (nextTime != null && nextTime.day < nDay) {
					prevTime = nextTime;
					nextTime = nextTime.nextDay;
				}
				if (nextTime == firstTimePerDay) {
					firstTimePerDay = timePerDay;
				} else {
					prevTime.nextDay = timePerDay;
				}
				timePerDay.nextDay = nextTime;
			}
		}
		/**
		 * Stops as soon as the list passes nDay.
		 */
		public TimePerDay getTimePerDay(int nDay) {
			for (TimePerDay time = firstTimePerDay; time != null && time.day <= nDay; time = time.nextDay) {
				if (time.day == nDay) {
					return time;
				}
			}
			return null;
		}
		public int getPlannedTime(int nDay) {
			TimePerDay time = getTimePerDay(nDay);
			if (time == null) {
				return 0;
			}
			return time.plannedTime;
		}
		public int getWorkingTime(int nDay) {
			TimePerDay time = getTimePerDay(nDay);
			if (time == null) {
				return 0;
			}
			return time.workingTime;
		}
		/**
		 * Sums over the inclusive range nFromDay..nUntilDay.
		 */
		public int getPlannedTime(int nFromDay, int nUntilDay) {
			int nTime = 0;
			for (TimePerDay time = firstTimePerDay; time != null && time.day <= nUntilDay; time = time.nextDay) {
				if (time.day >= nFromDay && time.plannedTime != 0) {
					nTime += time.plannedTime;
				}
			}
			return nTime;
		}
		public int getWorkingTime(int nFromDay, int nUntilDay) {
			int nTime = 0;
			for (TimePerDay time = firstTimePerDay; time != null && time.day <= nUntilDay; time = time.nextDay) {
				if (time.day >= nFromDay && time.workingTime != 0) {
					nTime += time.workingTime;
				}
			}
			return nTime;
		}
	}

	/**
	 * One day of a member: working time from addMemberTimes and planned time from all of the
	 * member's rows.
	 */
	public class TimePerDay {
		public int day;
		public int plannedTime;
		public int workingTime;
		public TimePerDay nextDay = null;
		public TimePerDay(int nDay, int nWorkingTime, int nPlannedTime) {
			this.day = nDay;
			this.plannedTime = nPlannedTime;
			this.workingTime = nWorkingTime;
		}
	}

	/**
	 * Small canvas showing the date under the pointer or a row's span, plus member details;
	 * drawPopUp fills its fields and bounds, and it hides itself as soon as the pointer moves over
	 * it.
	 */
	public class PopupInfo
		extends Canvas
		implements MouseMotionListener
	{
		public int day = 0;
		public boolean allInfo = false;
		public boolean isTotal = false;
		public GantRow gantRow = null;
		public String memberName = "";
		public String dayName = "";
		public String date = "";
		public String month = "";
		public String label = "";
		public String plannedTime = "";
		public String workingTime = "";
		public String percent = "";
		public PopupInfo(int x, int y, int nWidth, int nHeight, boolean bVisible) {
			super();
			super.setBounds(x, y, nWidth, nHeight);
			super.setVisible(bVisible);
			addMouseMotionListener(this);
		}
		
		// MouseMotionListener
		public void mouseMoved(MouseEvent e) {
			setVisible(false);
		}
		public void mouseDragged(MouseEvent e) {
			setVisible(false);
		}
//***************************************************************************************
// Object methods
//***************************************************************************************

		@Override
		public void update(Graphics g) {
			paint(g);
		}
		@Override
		public void paint(Graphics g) {
			// A total popup shows the row's start and end; a day popup shows day name, day of
			// month and month at fixed x positions. Details add the member name, the label and the
			// planned, working and percent texts right-aligned to x 50, 110 and 170.
			Rectangle rect = getBounds();
			g.setColor(Color.white);
			g.fill3DRect(1, 1, rect.width - 2, rect.height - 2, true);
			g.setColor(Color.black);
			g.drawRect(0, 0, rect.width - 1, rect.height - 1);
			g.setFont(fontText);
			int y = fontMetrics.getAscent() + 2;
			String s = "";
			if (isTotal) {
				s = day2string(gantRow.nDayStart, nDateFormat)
						+ " - " + day2string(gantRow.nDayEnd, nDateFormat);
				g.drawString(s, 3, y);
			} else {
				if (day % 7 == 3) {
					g.setColor(cRedText);
				}
				g.drawString(dayName, 3, y);
				g.setColor(Color.black);
				g.drawString(date, 75, y);
				g.drawString(month, 95, y);
			}
			if (!allInfo) {
				return;
			}
			g.setColor(Color.black);
			y += 15;
			g.drawString(memberName, 3, y);
			y += 15;
			g.drawString(label, 3, y);
			y += 15;
			s = plannedTime;
			g.drawString(s, 50 - fontMetrics.stringWidth(s), y);
			// Working time turns red when its text reads zero in either format.
			if (workingTime.compareTo("0.00") == 0 
					|| workingTime.compareTo("0:00") == 0) {
				g.setColor(cRedText);
			}
			s = workingTime;
			g.drawString(s, 110 - fontMetrics.stringWidth(s), y);
			// A percent text longer than three characters means 100% or more and is red: "85%"
			// stays black, "120%" turns red.
			if (percent.length() > 3) {
				g.setColor(cRedText);
			} else {
				g.setColor(Color.black);
			}
			s = percent;
			g.drawString(s, 170 - fontMetrics.stringWidth(s), y);
		}
	}
}
