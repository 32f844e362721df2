import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Test helper: the browser's part for one applet - a stub with code base and parameters, and a Frame to show it in. */
public class AppletHost implements AppletStub, AppletContext {

	private final URL codeBase;
	private final Map<String, String> params = new HashMap<String, String>();

	/**
	 * Each name=value is split at its first '=', so the value may contain '='. A string without
	 * '=' throws.
	 */
	private AppletHost(String sCodeBase, String... nameValues) throws MalformedURLException {
		codeBase = new URL(sCodeBase);
		for (String s : nameValues)
			params.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
	}

	/** Shows the applet in a Frame of the given size, then calls init() and start() as a browser does. */
	public static <T extends Applet> T start(T applet, int nWidth, int nHeight, String sCodeBase, String... nameValues)
			throws MalformedURLException {
		// The stub comes before init() so that parameters and the code base are there during
		// init().
		applet.setStub(new AppletHost(sCodeBase, nameValues));
		Frame frame = new Frame(applet.getClass().getName());
		// With no layout manager, the applet keeps exactly the bounds given below.
		frame.setLayout(null);
		frame.add(applet);
		applet.setBounds(0, 0, nWidth, nHeight);
		// The frame is 20 by 40 pixels larger than the applet.
		frame.setSize(nWidth + 20, nHeight + 40);
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	/** Stops and destroys the applet, as a browser does when the page is left, and closes its Frame. */
	public static void close(Applet applet) {
		applet.stop();
		applet.destroy();
		((Frame) applet.getParent()).dispose();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String sName) { return params.get(sName); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int nWidth, int nHeight) { }

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String sName) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	/**
	 * Documents and status text are dropped in tests.
	 */
	public void showDocument(URL url) { }
	public void showDocument(URL url, String sTarget) { }
	public void showStatus(String sStatus) { }
	public void setStream(String sKey, InputStream stream) { }
	public InputStream getStream(String sKey) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
