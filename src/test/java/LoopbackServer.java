import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

/** Test helper: a loopback HTTP server on a free port that records each request and answers with sAnswer. */
public class LoopbackServer {

	/** One recorded request. */
	public static class Request {
		public String sMethod, sPath, sContentLength, sBody;

		/** The decoded values of the form field sName, in posted order. */
		public List<String> values(String sName) {
			List<String> list = new ArrayList<String>();
			// Matching on sName + "=" keeps "Row" from also picking up RowCount. Values are
			// decoded as ISO-8859-1, the charset the applets post in.
			for (String sPair : sBody.split("&"))
				if (sPair.startsWith(sName + "="))
					list.add(URLDecoder.decode(sPair.substring(sName.length() + 1), StandardCharsets.ISO_8859_1));
			return list;
		}
	}

	private final HttpServer server;
	private final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
	public volatile String sAnswer = "first line\nsecond line\n";
	/** How long the server waits before it answers. */
	public volatile int nDelayMillis = 0;

	public LoopbackServer() throws IOException {
		// Port 0 lets the system pick a free port, so each test gets its own server.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			Request request = new Request();
			request.sMethod = ex.getRequestMethod();
			request.sPath = ex.getRequestURI().toString();
			request.sContentLength = ex.getRequestHeaders().getFirst("Content-Length");
			request.sBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// The request is queued before the delay, so next() sees it while the applet is still
			// waiting for its answer.
			requests.add(request);
			try {
				Thread.sleep(nDelayMillis);
			} catch (InterruptedException e) { }
			byte[] data = sAnswer.getBytes(StandardCharsets.ISO_8859_1);
			ex.sendResponseHeaders(200, data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		});
		server.start();
	}

	/** The applets' code base on this server; their scripts are then under /cgi-bin/. */
	public String codeBase() {
		return "http://localhost:" + server.getAddress().getPort() + "/classes/";
	}

	public Request next() throws InterruptedException {
		// Fails after 10 s instead of hanging when nothing is posted.
		Request request = requests.poll(10, TimeUnit.SECONDS);
		if (request == null) throw new AssertionError("no request reached the server");
		return request;
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits, as the page does, until the reader has an answer or an error, and returns the error message. */
	public static String waitForAnswer(CgiReader cgiReader) throws InterruptedException {
		// Waits up to 200 × 50 ms = 10 s. An empty return means neither an answer nor an error
		// came in time.
		for (int i = 0; i < 200 && cgiReader.getErrorMessage().isEmpty(); i++)
			Thread.sleep(50);
		return cgiReader.getErrorMessage();
	}
}
