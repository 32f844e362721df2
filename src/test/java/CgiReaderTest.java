/*
 * Runs CgiReader against a local LoopbackServer. Each test points the reader at the server's
 * cgi-bin folder and makes a GET, POST or socket request. It then checks what the server received
 * and what the reader reads back. After every test the reader's thread is stopped before the
 * server.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CgiReaderTest {

	private LoopbackServer server;
	private CgiReader cgiReader;

	@Before
	public void setUp() throws Exception {
		server = new LoopbackServer();
		cgiReader = new CgiReader();
		// The server offers a classes/ code base, and the CGI programs are reached beside it under
		// cgi-bin/.
		cgiReader.setCodebase(server.codeBase().replace("classes/", "cgi-bin/"));
	}

	@After
	public void tearDown() {
		cgiReader.stopThread();
		server.stop();
	}

	private void assertAnswerReadBack() throws Exception {
		// OK must come first; only then is the server's two-line answer read back in order.
		assertEquals("OK", LoopbackServer.waitForAnswer(cgiReader));
		assertTrue(cgiReader.isReady());
		assertEquals("first line", cgiReader.readLine());
		assertEquals("second line", cgiReader.readLine());
	}

	@Test
	public void getReachesTheServer() throws Exception {
		cgiReader.openUrlGetConnection("PM_GantView.cgi?ProjectID=7");
		LoopbackServer.Request request = server.next();
		assertEquals("GET", request.sMethod);
		assertEquals("/cgi-bin/PM_GantView.cgi?ProjectID=7", request.sPath);
		assertAnswerReadBack();
	}

	@Test
	public void isReadyBeforeTheReaderExists() throws Exception {
		// With no request made and a 200 ms limit, isReady fails with a timeout message. With a 5
		// s limit it waits through the server's 300 ms delay.
		cgiReader.setTimeLimit(200);
		assertFalse(cgiReader.isReady());
		assertEquals("Timeout-error", cgiReader.getErrorMessage());
		cgiReader.setTimeLimit(5000);
		server.nDelayMillis = 300;
		cgiReader.openUrlGetConnection("PM_GantView.cgi");
		assertTrue(cgiReader.isReady());
		assertEquals("first line", cgiReader.readLine());
	}

	@Test
	public void postSendsBodyAndLength() throws Exception {
		cgiReader.openURLPostConnection("PM_Invoice.cgi", "Code=5&Row=a%09b");
		LoopbackServer.Request request = server.next();
		assertEquals("POST", request.sMethod);
		assertEquals("/cgi-bin/PM_Invoice.cgi", request.sPath);
		assertEquals("Code=5&Row=a%09b", request.sBody);
		// The body is 16 characters long, and the header value is trimmed before comparing.
		assertEquals("16", request.sContentLength.trim());
		assertAnswerReadBack();
	}

	@Test
	public void secondRequestMadeWhileTheFirstRunsIsNotLost() throws Exception {
		// The first answer is delayed 300 ms, so the second request is made while the first is
		// still running.
		server.nDelayMillis = 300;
		cgiReader.openURLPostConnection("PM_Invoice.cgi", "Code=5");
		assertEquals("/cgi-bin/PM_Invoice.cgi", server.next().sPath);
		cgiReader.openURLPostConnection("PM_Listview2table.cgi", "IsInvoice=1");
		assertEquals("/cgi-bin/PM_Listview2table.cgi", server.next().sPath);
	}

	@Test
	public void socketPostSendsBodyAndLength() throws Exception {
		cgiReader.openSocketConnection("PM_Listview2table.cgi", "ColumnCount=2");
		LoopbackServer.Request request = server.next();
		assertEquals("POST", request.sMethod);
		assertEquals("/cgi-bin/PM_Listview2table.cgi", request.sPath);
		assertEquals("ColumnCount=2", request.sBody);
		assertEquals("13", request.sContentLength);
		assertEquals("OK", LoopbackServer.waitForAnswer(cgiReader));
		// The socket path hands back the raw response, so the first line read is the HTTP status
		// line.
		assertTrue(cgiReader.readLine().startsWith("HTTP/1."));
	}

	@Test
	public void unreachableUrlLeavesAnErrorMessage() throws Exception {
		server.stop();
		cgiReader.openURLPostConnection("PM_Invoice.cgi", "Code=5");
		String sError = LoopbackServer.waitForAnswer(cgiReader);
		assertFalse(sError.isEmpty());
		assertNotEquals("OK", sError);
	}

	@Test
	public void stopThreadEndsTheThread() throws Exception {
		// The private thread field is read by reflection before any request is made.
		java.lang.reflect.Field field = CgiReader.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread thread = (Thread) field.get(cgiReader);
		cgiReader.openUrlGetConnection("PM_GantView.cgi");
		assertEquals("OK", LoopbackServer.waitForAnswer(cgiReader));
		cgiReader.stopThread();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
