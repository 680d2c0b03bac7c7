package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import com.ixnelix.tourweaver.TWViewerApplet;

/**
 * Stand-in for the applet host (no applet host runs on JDK 17): puts the
 * viewer applet in a Frame, gives it its parameters, sizes the frame and calls
 * init() then start(). Usage: TourHost tour.zip [name=value ...]; the tour is
 * handed on as the "tour" parameter, width and height size the frame.
 */
public class TourHost implements AppletStub, AppletContext {

	private final Applet applet;
	private final URL base;
	private final Hashtable params = new Hashtable();

	TourHost(Applet applet, URL base) {
		this.applet = applet;
		this.base = base;
	}

	public static void main(String[] args) throws Exception {
		open(args);
	}

	/** Opens the frame with the started applet in it. */
	public static Frame open(String[] args) throws Exception {
		File tour = new File(args[0]).getAbsoluteFile();
		final Applet applet = new TWViewerApplet();
		final TourHost host = new TourHost(applet, tour.getParentFile().toURI().toURL());
		host.params.put("tour", tour.getName());
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0)
				host.params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		applet.setStub(host);
		final Frame frame = new Frame();
		frame.setLayout(null);
		frame.setResizable(false);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		int width = Integer.parseInt(host.getParameter("width", "640"));
		int height = Integer.parseInt(host.getParameter("height", "480"));
		frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
				height + frame.getInsets().top + frame.getInsets().bottom);
		applet.setBounds(frame.getInsets().left, frame.getInsets().top, width, height);
		applet.init();
		applet.start();
		frame.validate();
		applet.requestFocus();
		return frame;
	}

	private String getParameter(String name, String fallback) {
		String value = getParameter(name);
		return value == null ? fallback : value;
	}

	/**
	 * Always true here, whereas an applet host reports an applet as active only between start()
	 * and stop().
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return (String) params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}

	/**
	 * Prints the URL rather than showing the document in a browser; the target is ignored as well.
	 */
	public void showDocument(URL url) {
		System.out.println(url);
	}

	public void showDocument(URL url, String target) {
		System.out.println(url);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	/**
	 * Stores nothing, so getStream always returns null and getStreamKeys returns null instead of
	 * an iterator over stored keys.
	 */
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return null;
	}
}
