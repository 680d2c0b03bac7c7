/*
 * Runs the real player end to end: TourHost opens a zip tour in a frame, and Robot reads the
 * colour at the viewer's centre to see which panorama shows. The frame and player are opened once
 * for the class and shared by its tests, so a test that changes shared state restores it, as the
 * bounds test does. Other tests build their own TourPlayer or frame to check failed loads, a
 * destroy during a load, and that no threads remain after closing.
 */
package com.ixnelix.tourweaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixnelix.tourweaver.parse.Element;
import com.ixnelix.tourweaver.popup.SceneViewer;

import host.TourHost;

/** The start, the scripts and the player's calls, through the applet in its host. */
public class TourPlayerTest {

	static Frame frame;
	static TourPlayer player;

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 50 ms for up to 15 seconds; on time-out the assertion fails, and an exception
	 * from the condition propagates.
	 */
	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!c.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * A solid 400 by 200 image, so any pixel of it has the one colour.
	 */
	static byte[] png(Color color) throws Exception {
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 200; y++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Entries alternate between an entry name and its bytes.
	 */
	static File zip(Object[] entries) throws Exception {
		File file = File.createTempFile("tour", ".zip");
		file.deleteOnExit();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			out.write((byte[]) entries[i + 1]);
			out.closeEntry();
		}
		out.close();
		return file;
	}

	static File tour() throws Exception {
		// A tour element with no content plus two images; the first test checks that the two
		// images become the two panoramas.
		return zip(new Object[] { "tour.xml", "<tour title=\"t\"></tour>".getBytes(), "red.png", png(Color.red),
				"blue.png", png(Color.blue) });
	}

	static Frame open(File tour) throws Exception {
		// TWViewerApplet.instance is read after each open, so it names the applet of the frame
		// opened last.
		Frame f = TourHost.open(new String[] { tour.getPath(), "width=320", "height=160" });
		final TWViewerApplet applet = TWViewerApplet.instance;
		waitFor(new Condition() {
			public boolean holds() {
				return applet.getTourPlayer().getMainWindow() != null
						&& applet.getTourPlayer().getMainWindow().isShowing();
			}
		});
		return f;
	}

	static Color centre(final SceneViewer viewer) throws Exception {
		Point p = viewer.getLocationOnScreen();
		// Reads the screen, so it needs a visible display, not a headless run.
		return new Robot().getPixelColor(p.x + viewer.getWidth() / 2, p.y + viewer.getHeight() / 2);
	}

	// a controller that records the states it is handed
	static PlayerEvent recorder(final Vector states) {
		return new PlayerEvent() {
			public void stateChanged(int state, int percent) {
				states.addElement(Integer.valueOf(state));
			}

			public void markupLoaded(Element root) {
			}

			public void imageLoaded(Image image, String name) {
			}

			public void dataLoaded(byte[] data, String name) {
			}
		};
	}

	@BeforeClass
	public static void start() throws Exception {
		frame = open(tour());
		player = TWViewerApplet.instance.getTourPlayer();
	}

	@AfterClass
	public static void close() {
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	@Test
	public void startShowsTheFirstPanorama() throws Exception {
		TourDataStore store = player.getModel().getDataStore();
		assertEquals(2, store.getPanoCount());
		// With two panoramas, the name after blue.png wraps to red.png.
		assertEquals("red.png", store.getNextName("blue.png"));
		assertEquals("red.png", player.getModel().getCurrentName());
		assertTrue(player.hasSceneViewer());
		assertSame(TWViewerApplet.instance, player.getMainWindow().getParent());
		final SceneViewer viewer = player.getMainWindow().getMainComponent();
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return centre(viewer).equals(Color.red);
			}
		});
	}

	@Test
	public void scriptsPanTheViewSkipBadStatementsAndChangePanorama() throws Exception {
		final SceneViewer viewer = player.getMainWindow().getMainComponent();
		// The unknown call is skipped and the rest of the script still runs; the wait then expects
		// the pan to reach 40.
		player.runScript("noSuchMethod(1); autoPanScene(0, 40, 90)");
		waitFor(new Condition() {
			public boolean holds() {
				return Math.abs(viewer.getPan() - 40) < 1e-6;
			}
		});
		// Spaces around the statement and a trailing semicolon are accepted.
		player.runScript(" showPanorama(blue.png) ;");
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return "blue.png".equals(player.getModel().getCurrentName()) && centre(viewer).equals(Color.blue);
			}
		});
		// The previous panorama from blue.png is red.png, which leaves the shared player where the
		// first test expects it.
		player.runScript("prevPanorama()");
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return centre(viewer).equals(Color.red);
			}
		});
		assertEquals("red.png", player.getModel().getCurrentName());
	}

	@Test
	public void arrowKeysReachTheViewerThroughTheApplet() throws Exception {
		final SceneViewer viewer = player.getMainWindow().getMainComponent();
		final double pan = viewer.getPan();
		TWViewerApplet applet = (TWViewerApplet) player.getMainWindow().getParent();
		// The key is sent to the applet, not the viewer, and must still change the pan; the
		// release afterwards ends the key press.
		applet.dispatchEvent(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		waitFor(new Condition() {
			public boolean holds() {
				return viewer.getPan() != pan;
			}
		});
		applet.dispatchEvent(new KeyEvent(applet, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void windowBoundsAndViewerFlags() {
		// Setting the window bounds also resizes the main viewer; the original 320 by 160 is
		// restored for the other tests.
		player.setWindowBounds(0, 0, 300, 150);
		assertEquals(new Rectangle(0, 0, 300, 150), player.getWindowBounds());
		assertEquals(new Rectangle(0, 0, 300, 150), player.getMainWindow().getMainComponent().getBounds());
		assertTrue(player.hasSceneViewer());
		assertFalse(player.hasMapViewer());
		player.setWindowBounds(0, 0, 320, 160);
		// A player with no tour loaded reports no window bounds.
		assertNull(new TourPlayer().getWindowBounds());
	}

	@Test
	public void failedLoadsEndInTheErrorState() throws Exception {
		File text = File.createTempFile("tour", ".txt");
		text.deleteOnExit();
		new FileOutputStream(text).close();
		// One path that does not exist and one empty file; each must reach STATE_ERROR, never
		// STATE_READY, and leave no main window.
		File[] bad = { new File(text.getPath() + ".missing"), text };
		for (int i = 0; i < bad.length; i++) {
			final Vector states = new Vector();
			TourPlayer p = new TourPlayer();
			p.getResourceManager().setController(recorder(states));
			p.getResourceManager().load(bad[i].toURI().toString());
			waitFor(new Condition() {
				public boolean holds() {
					return states.contains(Integer.valueOf(ResourceManager.STATE_ERROR));
				}
			});
			assertFalse(states.contains(Integer.valueOf(ResourceManager.STATE_READY)));
			assertNull(p.getMainWindow());
			p.destroy();
		}
	}

	// a package still arriving when the player is destroyed: its load ends
	@Test
	public void destroyStopsALoadInProgress() throws Exception {
		// A local server on a free port sends only the HTTP header, so the loader blocks reading
		// the first zip entry. The wait scans all thread stacks for getNextEntry before destroying
		// the player.
		ServerSocket server = new ServerSocket(0);
		final Vector states = new Vector();
		TourPlayer p = new TourPlayer();
		p.getResourceManager().setController(recorder(states));
		p.getResourceManager().load("http://127.0.0.1:" + server.getLocalPort() + "/tour.zip");
		Socket client = server.accept();
		client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
		client.getOutputStream().flush();
		waitFor(new Condition() {
			public boolean holds() {
				Thread[] all = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
				for (int i = 0; i < all.length; i++)
					if (Arrays.toString(all[i].getStackTrace()).contains("ZipInputStream.getNextEntry"))
						return true;
				return false;
			}
		});
		p.destroy();
		// destroy must end the blocked load, with the error state recorded.
		assertTrue(states.toString(), states.contains(Integer.valueOf(ResourceManager.STATE_ERROR)));
		client.close();
		server.close();
	}

	@Test
	public void destroyLeavesNoThreadRunning() throws Exception {
		// Threads alive before the new frame opens are ignored, as are AWT and Java2D threads; any
		// other thread must end within 5 seconds of the close.
		Set before = new HashSet(Thread.getAllStackTraces().keySet());
		Frame f = open(tour());
		TWViewerApplet applet = TWViewerApplet.instance;
		f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		assertNotNull(applet);
		long end = System.currentTimeMillis() + 5000;
		Set left = new HashSet();
		do {
			left.clear();
			Thread[] now = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
			for (int i = 0; i < now.length; i++)
				if (!before.contains(now[i]) && now[i].isAlive() && !now[i].getName().startsWith("AWT-")
						&& !now[i].getName().startsWith("Java2D"))
					left.add(now[i].getName());
			Thread.sleep(50);
		} while (!left.isEmpty() && System.currentTimeMillis() < end);
		assertTrue(left.toString(), left.isEmpty());
	}
}
