/*
 * Stand-in for the web server that the applets run against (it is not part of this project).
 * A small working replacement on the JDK's com.sun.net.httpserver, listening on this machine only:
 * it serves the compiled classes and resources under /classes/ (the applets' code base) and answers
 * the three CGI scripts that the applets post to, computing every answer from what was posted.
 *
 * Run: java stubs/WebServer.java [port] [classes dir]      (defaults 8080 and target/classes)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebServer {

	private static Path classesDir;
	/** What was last kept for each script, a row a line. */
	private static final Map<String, List<String>> kept = new LinkedHashMap<>();
	/** The Gantt rows and member plans kept per project, keyed by their ids (and date). */
	private static final Map<String, String> gantRows = new LinkedHashMap<>();
	private static final Map<String, String> gantPlans = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		int nPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		classesDir = Path.of(args.length > 1 ? args[1] : "target/classes");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		server.createContext("/classes/", WebServer::serveFile);
		server.createContext("/cgi-bin/", WebServer::serveScript);
		server.start();
		System.out.println("Serving " + classesDir.toAbsolutePath() + " at http://localhost:" + nPort + "/classes/");
	}

	private static void serveFile(HttpExchange ex) throws IOException {
		Path file = classesDir.resolve(ex.getRequestURI().getPath().substring("/classes/".length())).normalize();
		if (!file.startsWith(classesDir) || !Files.isRegularFile(file)) {
			answer(ex, 404, "Not found");
			return;
		}
		byte[] data = Files.readAllBytes(file);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static void serveScript(HttpExchange ex) throws IOException {
		String sScript = ex.getRequestURI().getPath().substring("/cgi-bin/".length());
		if (!"POST".equals(ex.getRequestMethod())) {
			List<String> rows = kept.get(sScript);
			answer(ex, rows == null ? 404 : 200, rows == null ? "Nothing kept for " + sScript : String.join("\n", rows) + "\n");
			return;
		}
		List<String[]> form = decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		switch (sScript) {
		case "PM_Listview2table.cgi":
			answer(ex, 200, buildTables(form));
			break;
		case "PM_Invoice.cgi":
			List<String> rows = values(form, "Row");
			kept.put(sScript, rows);
			answer(ex, 200, "Kept " + rows.size() + " rows\n");
			break;
		case "PM_GantView.cgi":
			answer(ex, 200, keepProject(form));
			break;
		default:
			answer(ex, 404, "No script " + sScript);
		}
	}

	private static List<String[]> decodeForm(String sBody) {
		List<String[]> form = new ArrayList<>();
		for (String sPair : sBody.split("&")) {
			if (sPair.isEmpty()) continue;
			int n = sPair.indexOf('=');
			String sName = n < 0 ? sPair : sPair.substring(0, n);
			String sValue = n < 0 ? "" : sPair.substring(n + 1);
			form.add(new String[] { URLDecoder.decode(sName, StandardCharsets.ISO_8859_1),
				URLDecoder.decode(sValue, StandardCharsets.ISO_8859_1) });
		}
		return form;
	}

	private static List<String> values(List<String[]> form, String sName) {
		List<String> list = new ArrayList<>();
		for (String[] pair : form)
			if (pair[0].equals(sName)) list.add(pair[1]);
		return list;
	}

	private static String first(List<String[]> form, String sName, String sDefault) {
		List<String> list = values(form, sName);
		return list.isEmpty() ? sDefault : list.get(0);
	}

	/** One HTML table, or one a page when PageRows are posted, each with the label row on top. */
	private static String buildTables(List<String[]> form) {
		int nColumns = Integer.parseInt(first(form, "ColumnCount", "0"));
		List<String> widths = values(form, "Width");
		List<String> aligns = values(form, "Align");
		List<String> rows = values(form, "Row");
		List<String> pageRows = values(form, "PageRows");
		String sLabels = rows.isEmpty() ? "" : tableRow(rows.get(0), nColumns, widths, aligns, "th");
		List<String> data = rows.isEmpty() ? rows : rows.subList(1, rows.size());
		if (pageRows.isEmpty()) pageRows = List.of(String.valueOf(data.size()));
		StringBuilder html = new StringBuilder("<html><body>\n");
		int nRow = 0;
		for (int nPage = 0; nPage < pageRows.size() && (nPage == 0 || nRow < data.size()); nPage++) {
			html.append("<table border=\"1\">\n").append(sLabels);
			int nEnd = Math.min(data.size(), nRow + Integer.parseInt(pageRows.get(nPage)));
			for (; nRow < nEnd; nRow++)
				html.append(tableRow(data.get(nRow), nColumns, widths, aligns, "td"));
			html.append("</table>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	private static String tableRow(String sRow, int nColumns, List<String> widths, List<String> aligns, String sTag) {
		String[] cells = sRow.split("\t", -1);
		StringBuilder html = new StringBuilder("<tr>");
		for (int i = 0; i < nColumns; i++) {
			if (i < widths.size() && widths.get(i).equals("0")) continue;  // a hidden column
			String sCell = i < cells.length ? cells[i] : "";
			int nFont = sCell.isEmpty() ? 0 : Character.digit(sCell.charAt(0), 10);
			String sText = escape(sCell.isEmpty() ? "" : sCell.substring(1));
			if ((nFont & 1) != 0) sText = "<b>" + sText + "</b>";
			if ((nFont & 2) != 0) sText = "<i>" + sText + "</i>";
			if ((nFont & 4) != 0) sText = "<u>" + sText + "</u>";
			html.append('<').append(sTag);
			if (i < widths.size()) html.append(" width=\"").append(widths.get(i)).append('"');
			if (i < aligns.size() && !aligns.get(i).isBlank()) html.append(" align=\"").append(aligns.get(i)).append('"');
			html.append('>').append(sText).append("</").append(sTag).append('>');
		}
		return html.append("</tr>\n").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Keeps the posted rows and member plans of the project, replacing what was kept for the same ids. */
	private static String keepProject(List<String[]> form) {
		String sProject = first(form, "ProjectID", "0");
		int nRows = 0, nPlans = 0;
		Map<String, String> row = new LinkedHashMap<>();
		for (String[] pair : form) {
			String sName = pair[0];
			if (sName.equals("Phase") || sName.equals("MPhase")) row.clear();
			row.put(sName, pair[1]);
			if (sName.equals("Time")) {
				String sKey = sProject + "/" + row.get("Phase") + "/" + row.get("Part") + "/" + row.get("User");
				gantRows.put(sKey, "ProjectID=" + sProject + " Phase=" + row.get("Phase") + " Part=" + row.get("Part")
					+ " User=" + row.get("User") + " Start=" + row.get("Start") + " End=" + row.get("End") + " Time=" + pair[1]);
				gantPlans.keySet().removeIf(sPlan -> sPlan.startsWith(sKey + "/"));
				nRows++;
			} else if (sName.equals("MTime")) {
				String sKey = sProject + "/" + row.get("MPhase") + "/" + row.get("MPart") + "/" + row.get("MUser");
				gantPlans.put(sKey + "/" + row.get("MDate"), "ProjectID=" + sProject + " MPhase=" + row.get("MPhase")
					+ " MPart=" + row.get("MPart") + " MUser=" + row.get("MUser") + " MDate=" + row.get("MDate") + " MTime=" + pair[1]);
				nPlans++;
			}
		}
		List<String> lines = new ArrayList<>(gantRows.values());
		lines.addAll(gantPlans.values());
		kept.put("PM_GantView.cgi", lines);
		return "Kept " + nRows + " rows and " + nPlans + " member plans of project " + sProject + "\n";
	}

	private static void answer(HttpExchange ex, int nStatus, String sText) throws IOException {
		byte[] data = sText.getBytes(StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
		ex.sendResponseHeaders(nStatus, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
