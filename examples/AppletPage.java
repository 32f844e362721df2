/*
 * Example host for the applets: it does the part of the browser (Java plug-in) and of the web page
 * whose JavaScript drives the applet, and no more. It gives the applet an AppletStub and an
 * AppletContext, shows it in a Frame, calls init() and start(), makes the calls that the page makes
 * with a few sample rows, and offers the page's actions as buttons, printing what the server answers.
 *
 * Run, with the stand-in server (stubs/WebServer.java) started:
 *   java -cp target/classes examples/AppletPage.java APPLET [code base URL] [name=value ...]
 * APPLET is WebCalc, ListApplet, InvoiceApplet or GantApplet; the code base defaults to
 * http://localhost:8080/classes/.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementing both AppletStub and AppletContext lets one object answer every call the applet
 * makes to its surroundings. The suppressed warnings come from the applet API, which the JDK
 * deprecates for removal.
 */
@SuppressWarnings("removal")
public class AppletPage implements AppletStub, AppletContext {

	/**
	 * Used as both the code base and the document base, so lookups against either reach the same
	 * server folder.
	 */
	private final URL codeBase;
	private final Map<String, String> params = new HashMap<>();
	private final Panel buttons = new Panel();

	AppletPage(URL codeBase) {
		this.codeBase = codeBase;
	}

	public static void main(String[] args) throws Exception {
		// The arguments are the applet class name, then the code base URL, then any number of
		// name=value parameters. The first two have defaults.
		String sApplet = args.length > 0 ? args[0] : "WebCalc";
		AppletPage page = new AppletPage(new URL(args.length > 1 ? args[1] : "http://localhost:8080/classes/"));
		// The name is the text before the first '=' and the value is everything after it, so
		// 'a=b=c' sets a to 'b=c'. Each such argument needs an '='.
		for (int i = 2; i < args.length; i++)
			page.params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		Applet applet = (Applet) Class.forName(sApplet).getDeclaredConstructor().newInstance();
		// The stub is set before init(), so getParameter, getCodeBase and getAppletContext already
		// answer during init.
		applet.setStub(page);
		Frame frame = new Frame(sApplet);
		frame.add(applet, BorderLayout.CENTER);
		frame.add(page.buttons, BorderLayout.SOUTH);
		frame.setSize(sApplet.equals("WebCalc") ? 620 : 900, sApplet.equals("WebCalc") ? 380 : 520);
		frame.addWindowListener(new WindowAdapter() {
			// Closing the window follows the browser's order for leaving a page: stop, then
			// destroy, then release the window and end the program.
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		// The frame is shown before init() and start(), so the applet is already displayable when
		// they run.
		frame.setVisible(true);
		applet.init();
		applet.start();
		// Only the sample calls for the chosen applet are made. A class name outside these four
		// gets no page calls and no buttons, since the switch has no default.
		switch (sApplet) {
		case "WebCalc": page.webCalc((WebCalc) applet); break;
		case "ListApplet": page.listApplet((ListApplet) applet); break;
		case "InvoiceApplet": page.invoiceApplet((InvoiceApplet) applet); break;
		case "GantApplet": page.gantApplet((GantApplet) applet); break;
		}
		// The page methods add buttons after the frame became visible, so the layout is redone to
		// place them.
		frame.validate();
	}

	private void button(String sLabel, Runnable action) {
		Button button = new Button(sLabel);
		button.addActionListener(e -> action.run());
		buttons.add(button);
	}

	/** Reads the server's answer the applet's own way, as the page's script does. */
	private static void printAnswer(String sWhat, CgiReader cgiReader) {
		// Polling runs on its own thread, so the button's event thread is not held while the
		// server answers.
		new Thread(() -> {
			try {
				// An empty error message means no answer yet. The loop checks every 50 ms and
				// gives up after 300 checks, about 15 seconds, then prints whatever message there
				// is.
				for (int i = 0; i < 300 && cgiReader.getErrorMessage().isEmpty(); i++)
					Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			System.out.println(sWhat + ": " + cgiReader.getErrorMessage());
			// Lines are read only after the reader reports OK and is ready. readLine returning
			// null marks the end of the answer.
			if (cgiReader.getErrorMessage().equals("OK") && cgiReader.isReady())
				for (String s = cgiReader.readLine(); s != null; s = cgiReader.readLine())
					System.out.println("  " + s);
		}).start();
	}

	private void webCalc(WebCalc applet) {
		TextField field = new TextField("2+3*4", 30);
		TextField answer = new TextField(20);
		buttons.add(field);
		button("calculate", () -> answer.setText(applet.calculate(field.getText())));
		buttons.add(answer);
	}

	private void listApplet(ListApplet applet) {
		// The list is made with three columns, and the tab-separated label string gives one label
		// per column.
		applet.initListView(3);
		applet.listView.setBounds(0, 0, 600, 300);
		applet.listView.setLabels("Name\tCity\tAmount");
		applet.listView.setColumnEditable(0, true);
		applet.listView.setColumnEditable(2, true);
		applet.listView.setColumnAlignment(1, ListView.CENTER);
		applet.listView.setColumnAlignment(2, ListView.RIGHT);
		applet.addRow("Anna\tLund\t1 200.50");
		applet.addRow("Bertil\tMalmö\t75.00");
		applet.addRow("Cecilia\tUmeå\t" + applet.double2string(31415.9, 2));
		applet.listView.adjustLastColumn();
		button("Table", () -> {
			// The title goes through the applet's encode before it becomes a request parameter.
			// getItemChanged is read when the button is clicked.
			applet.getTable("Title=" + applet.encode("Customers"));
			printAnswer("Table (changed: " + applet.getItemChanged() + ")", applet.cgiReader);
		});
	}

	private void invoiceApplet(InvoiceApplet applet) {
		applet.addTimeType("Normal time", 1);
		applet.addTimeType("Overtime", 2);
		// Each sample row has sixteen tab-separated fields, matching the sixteen labels set below.
		// An empty field is nothing between two tabs.
		String[] rows = {
			"1\t1\t1\t10\t-1\t-1\t0\t0\t\t\t\tP1\tProject Alpha\t\t\t",
			"2\t2\t2\t10\t20\t-1\t0\t0\t\t\t\tF1\tDesign\t\t\t",
			"3\t3\t3\t10\t20\t30\t0\t0\t\t\t\tD1\tSketches\t\t\t",
			"4\t4\t4\t10\t20\t30\t5\t1\th\t\t3010\tAnna\tDrawing\t8\t500\t",
			"5\t5\t4\t10\t20\t30\t5\t2\th\t\t3010\tAnna\tEvening work\t2\t750\t",
			"6\t6\t15\t-1\t-1\t-1\t0\t0\t\t\t\t\tMaterial\t\t\t",
			"7\t7\t5\t-1\t-1\t-1\t0\t1\tpcs\tA-100\t3040\tCable\tCable 10 m\t3\t120\t",
			"8\t8\t10\t-1\t-1\t-1\t0\t0\t\t\t\t\tInvoice sum\t\t\t",
			"9\t9\t11\t-1\t-1\t-1\t0\t0\t\t\t\t\tVAT\t\t\t",
			"10\t10\t12\t-1\t-1\t-1\t0\t0\t\t\t\t\tRound off\t\t\t",
			"11\t11\t13\t-1\t-1\t-1\t0\t0\t\t\t\t\tTo pay\t\t\t" };
		for (String sRow : rows)
			applet.addBaseRow(sRow);
		// The format flags are bits OR-ed into one int. The list is set up only after every base
		// row has been added.
		applet.initListView(applet.FORMAT_DETAILED | applet.FORMAT_SUM_PROJECT | applet.FORMAT_SUM_PHASE
			| applet.FORMAT_SUM_PART | applet.FORMAT_SUM_TIMETYPE, 0, 0, 25.0, 0.0, 0, "Sum");
		// Width 0 hides every column before COL_TEXT, and the label string below gives those
		// columns empty labels.
		for (int i = 0; i < applet.COL_TEXT; i++)
			applet.listView.setColumnWidth(i, 0);
		applet.listView.setLabels("\t\t\t\t\t\t\t\t\t\t\tText\tComment\tAmount\tPrice\tSum");
		for (int i = applet.COL_AMOUNT; i <= applet.COL_SUMMA; i++)
			applet.listView.setColumnAlignment(i, ListView.RIGHT);
		applet.listView.setBounds(0, 0, 880, 400);
		applet.listView.adjustColumnWidth(applet.COL_COMMENT);
		button("Detailed", () -> applet.setListFormat(applet.FORMAT_DETAILED | applet.FORMAT_SUM_PROJECT
			| applet.FORMAT_SUM_PHASE | applet.FORMAT_SUM_PART));
		button("Summary", () -> applet.setListFormat(applet.FORMAT_SUM_PROJECT));
		button("Delete row", () -> {
			// A negative index means no row is selected. The list position is turned into a
			// base-row index by getBaseIndex, because deleteBaseRow takes the latter.
			if (applet.listView.getSelectedIndex() >= 0)
				applet.deleteBaseRow(applet.getBaseIndex(applet.listView.getSelectedIndex()));
		});
		button("Save", () -> {
			applet.updateBase("&InvoiceID=1");
			// Save and Print both print the answer that the request leaves in the applet's shared
			// cgiReader.
			printAnswer("Save", applet.cgiReader);
		});
		button("Print", () -> {
			applet.listview2table("&Title=Invoice", 20);
			printAnswer("Print", applet.cgiReader);
		});
	}

	private void gantApplet(GantApplet applet) {
		GantView view = applet.gantView;
		view.setColumnLabels("Text", "From", "Until", "Hours", "Load");
		view.setMonthNames("January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December");
		view.setDayNames("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
		view.setCheckboxLabels("Day", "Week", "Month");
		view.setPopupLabel("Planned  Working  Load");
		LocalDate start = LocalDate.of(2027, 3, 1);
		view.addProjectMember(5);
		// Days are epoch days cast to int. The second value is 480 from Monday to Friday (ISO
		// values below 6) and 0 at weekends. The third value is 360 only on weekdays of the start
		// month before its 27th day.
		for (LocalDate d = start; d.isBefore(start.plusDays(70)); d = d.plusDays(1))
			view.addMemberTimes((int) d.toEpochDay(), d.getDayOfWeek().getValue() < 6 ? 480 : 0,
				d.getDayOfWeek().getValue() < 6 && d.getDayOfMonth() < 27 && d.getMonthValue() == 3 ? 360 : 0);
		// The arguments are phase, part, member, text, start, end and time in minutes. Part -1
		// marks a phase row and member 0 a phase or part row, so the two member rows hold 40 and
		// 20 hours.
		view.addRow(1, -1, 0, "Design", "2027-03-01", "2027-03-26", 0);
		view.addRow(1, 10, 0, "Sketches", "2027-03-01", "2027-03-12", 0);
		view.addRow(1, 10, 5, "Anna", "2027-03-01", "2027-03-12", 2400);
		view.addRow(1, 11, 0, "Drawings", "2027-03-15", "2027-03-26", 0);
		view.addRow(1, 11, 5, "Anna", "2027-03-15", "2027-03-26", 1200);
		// Called after all rows and member times are added. The 7 is the project number that the
		// post carries as ProjectID.
		view.initProject(7, "Project Alpha", "2027-03-01", "2027-04-30", GantView.YYYY_MM_DD, 0, 1, 4,
			GantView.WEEK, true, true, true, true, false, false, true, GantView.CALC_ADD_TO_TOP);
		button("Save", () -> {
			// The argument travels as the Cookie parameter at the end of the post.
			applet.saveProject("session=1");
			printAnswer("Save", applet.cgiReader);
		});
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String sName) { return params.get(sName); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * Size requests are ignored, so the frame keeps the size set in main.
	 */
	public void appletResize(int nWidth, int nHeight) { }

	// AppletContext
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	/**
	 * No audio, other applets or streams are offered; these calls answer null or empty.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String sName) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) { System.out.println("showDocument " + url); }
	public void showDocument(URL url, String sTarget) { System.out.println("showDocument " + url + " " + sTarget); }
	public void showStatus(String sStatus) { System.out.println("status: " + sStatus); }
	public void setStream(String sKey, InputStream stream) { }
	public InputStream getStream(String sKey) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
