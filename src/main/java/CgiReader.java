/**
 * Runs one background thread that performs a single HTTP request at a time against codebase plus a
 * relative path and keeps the answer open for reading lines. A caller starts a request with one of
 * the open methods, which store the parameters, set actionCode and doRun under the lock and
 * notify. The worker wakes, runs the matching connection method and sets reader and errorMsg. The
 * caller then polls isReady and reads with readLine, and stopThread ends the loop, after which the
 * worker closes the connection.
 */
public class CgiReader implements java.lang.Runnable {

    public static final int ACTION_STOP = -1, ACTION_NONE = 0, ACTION_URL_GET = 1,
    ACTION_URL_POST = 2, ACTION_SOCKET = 3;

    private java.applet.Applet applet;

    /**
     * Wake-up flag guarded by this object's lock: the open methods and stopThread set it, and the
     * worker clears it after waking, so a request made while the worker is busy is not lost.
     */
    private volatile boolean doRun = false;
    private volatile String codebase = "";
    private volatile int actionCode = ACTION_NONE;

    /**
     * Read by the worker only after it wakes, so a second open call before then replaces the first
     * request's parameters.
     */
    private volatile String inParam1 = "", inParam2 = "";

    /**
     * Emptied when a request is made, "OK" once the answer is open, otherwise text from the
     * failure.
     */
    private volatile String errorMsg = "";

    /**
     * Volatile because isReady polls it from the caller's thread while the worker assigns it.
     */
    private volatile java.io.BufferedReader reader;
    private java.net.URLConnection connector;
    private java.net.Socket socket;
    private long lTimeLimit = 15000;

    private Thread thread;

    //------------------------------------------------------------------------------

    public CgiReader() {
	// The worker starts with the object, so an open call can follow construction at once.
	startThread();
    }

    //------------------------------------------------------------------------------

    public void startThread() {
	if (thread == null || !thread.isAlive()) {
	    thread = new Thread(this);
	    thread.setPriority(Thread.MAX_PRIORITY);
	    thread.start();
	}
    }

    //------------------------------------------------------------------------------

    public synchronized void stopThread() {
        // The worker sees ACTION_STOP at the top of its loop, leaves the loop and closes the
        // connection.
        actionCode = ACTION_STOP;
        doRun = true;
        notify();
    }

    //------------------------------------------------------------------------------

    public void run() {                                      
	while (actionCode != ACTION_STOP) {
	    // ACTION_NONE matches no case, so the first pass goes straight to waiting.
	    switch (actionCode) {
	    case ACTION_URL_GET:
		runUrlGetConnection();
		break;
	    case ACTION_URL_POST:
		runURLPostConnection();
		break;
	    case ACTION_SOCKET: 
		runSocketConnection(); 
		break;
	    }
	    try {
		synchronized(this) {
		    // Resetting to ACTION_NONE keeps an action from running twice; an action requested and a
		    // stopThread call made while an action was running are kept.
		    if (actionCode != ACTION_STOP && !doRun) actionCode = ACTION_NONE;
		    // The loop re-checks doRun so a spurious wake-up runs nothing.
		    while(!doRun) {
			wait();
		    } //while
		    doRun = false;
		} //synch
	    } //try
	    catch(Exception e) {
	    	// An interrupted wait is recorded and the loop goes on.
	    	errorMsg = "run " +e.getMessage();
	    }
	}
	close();
    }

    //------------------------------------------------------------------------------

    public void setCodebase(String codebase) {
    	this.codebase = codebase;
    }

    //------------------------------------------------------------------------------

    public String getCodebase() {
    	return codebase;
    }

    //------------------------------------------------------------------------------

    public String getErrorMessage() {
    	return errorMsg;
    }

    public void setErrorMessage(String errorMsg) {
	this.errorMsg = errorMsg;
    }

    //------------------------------------------------------------------------------

    public void setTimeLimit(long lMilliSeconds) {
	lTimeLimit = lMilliSeconds;
    }

    //------------------------------------------------------------------------------

    public String readLine() {
	try {
	    return reader.readLine();
	}
	catch (java.io.IOException err) {
	    // The error ends the data like the end of the answer; getErrorMessage tells it apart.
	    errorMsg = err.getMessage();
	    return null;
	}
    }

    //------------------------------------------------------------------------------

    public boolean isReady() {
	// Busy-waits until the worker has opened the answer and data is ready, or lTimeLimit
	// milliseconds pass.
	long t1 = new java.util.Date().getTime() +lTimeLimit;
	try {
	    do {
		if (reader != null && reader.ready()) {
		    return true;
		}
	    } 
	    while(new java.util.Date().getTime() <= t1);
	    errorMsg = "Timeout-error";
	    return false;
	}
	catch(java.io.IOException e) {
	    errorMsg = "error:" +e.toString() +e.getMessage();
	    return false;
	}
    }

    //------------------------------------------------------------------------------

    public void close() {
	// Failures while closing are ignored, and the fields are nulled so a later isReady waits for a
	// newly opened reader.
	if (connector != null) {
	    connector = null;
	}
	if (socket != null) {
	    try {
		socket.close();
	    }
	    catch (java.io.IOException e) {}
	    socket = null;
	}
	if (reader != null) {
	    try {
		reader.close();
	    }
	    catch (java.io.IOException e) {}
	    reader = null;
	}
    }

    //------------------------------------------------------------------------------

    public synchronized void openUrlGetConnection(String getParam) {
	// The path is appended to codebase as is, so a query string travels inside it.
	inParam1 = getParam;
	actionCode = ACTION_URL_GET;
	errorMsg = "";
	doRun = true;
	try {
	    notify();
	}
	catch(IllegalMonitorStateException e) {
	    errorMsg = "connect " +e.getMessage();
	}
    }

    //------------------------------------------------------------------------------

    private void runUrlGetConnection() {
	try {
	    // The URL is plain concatenation, for example a codebase ending in "cgi-bin/" plus
	    // "PM_GantView.cgi".
	    connector = (new java.net.URL(codebase + inParam1)).openConnection();
	    // The answer is decoded as ISO-8859-1, one byte per character.
	    reader = new java.io.BufferedReader(new java.io.InputStreamReader(connector.getInputStream(), "ISO-8859-1"));
	    errorMsg = "OK";
	}
	catch (java.io.IOException e) {
	    errorMsg = e.toString() +"\n" +e.getMessage();
	}
    }

    //------------------------------------------------------------------------------

    public synchronized void openSocketConnection(String cgi, String postParam) {
	inParam1 = cgi;
	inParam2 = postParam;
	actionCode = ACTION_SOCKET;
	errorMsg = "";
	doRun = true;
	try {
	    synchronized(this) {
		notify();
	    }
	}
	catch(IllegalMonitorStateException e) {
	    errorMsg = "doSocketPost " +e.getMessage();
	}
    }

    //------------------------------------------------------------------------------

    private void runSocketConnection() {
	int nPort;
	String host, url;
	java.net.URL cgiUrl;
	try {
	    cgiUrl = new java.net.URL(codebase + inParam1);
	    host = cgiUrl.getHost();
	    nPort = (cgiUrl.getPort() == -1 ? 80 : cgiUrl.getPort());
	    url = cgiUrl.getFile();
	    socket = new java.net.Socket(host, nPort);
	    java.io.DataOutputStream writer;
	    writer = new java.io.DataOutputStream(new java.io.BufferedOutputStream(socket.getOutputStream(), 1024));
	    // The request is written by hand as HTTP/1.0; writeBytes keeps only the low byte of each
	    // character, so the Content-Length taken from inParam2.length() matches the bytes sent.
	    writer.writeBytes("POST " +url +" HTTP/1.0\r\n");
	    writer.writeBytes("Content-Type: application/x-www-form-urlencoded\r\n");
	    writer.writeBytes("Content-Length: " +inParam2.length() +"\r\n");
	    writer.writeBytes("Host: " +host +"\r\n");
	    // The empty line ends the headers; the body follows without a trailing newline.
	    writer.writeBytes("\r\n");
	    writer.writeBytes(inParam2);
	    // The 1024-byte buffer holds the request until this flush.
	    writer.flush();
	    // Nothing parses the HTTP answer on this path, so readLine first returns the status line
	    // and headers, then the body.
	    reader = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
	    errorMsg = "OK";
	}
	catch (java.io.IOException e) {
	    errorMsg = e.getMessage();
	}
    }

    //------------------------------------------------------------------------------

    public synchronized void openURLPostConnection(String cgi, String postParam) {
	inParam1 = cgi;
	inParam2 = postParam;
	actionCode = ACTION_URL_POST;
	errorMsg = "";
	doRun = true;
	try {
	    synchronized(this) {
		notify();
	    }
	}
	catch(IllegalMonitorStateException e) {
	    errorMsg = "doURLConnectionPost " +e.getMessage();
	}
    }

    //------------------------------------------------------------------------------

    private void runURLPostConnection() {
	try {
	    java.net.URLConnection connection = new java.net.URL(codebase + inParam1).openConnection();
	    // With output enabled the connection sends its body as a POST, and caching is off so each
	    // request reaches the server.
	    connection.setDoOutput(true);
	    connection.setDoInput(true);
	    connection.setUseCaches(false);
	    connection.setRequestProperty("Content-Type", 
                                         "application/x-www-form-urlencoded");
	    connection.setRequestProperty("Content-Length", " " + inParam2.length());
	    java.io.DataOutputStream writer;
	    writer = new java.io.DataOutputStream(connection.getOutputStream());
	    writer.writeBytes(inParam2);
	    writer.flush();
	    // The body is complete before the answer is requested.
	    writer.close();
	    // Unlike the socket path, URLConnection consumes the status line and headers, so readLine
	    // gives only the body.
	    reader = new java.io.BufferedReader(new java.io.InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
	    errorMsg = "OK";
	}
	catch (java.io.IOException e) {
	    errorMsg = e.getMessage();
	}
    }
    //------------------------------------------------------------------------------

}
