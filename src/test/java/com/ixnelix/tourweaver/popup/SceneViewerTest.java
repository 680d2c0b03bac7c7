/*
 * Runs a SceneViewer in a Frame with a PlayerModel and PlayController, over three panoramas: "a"
 * with a red gradient, "b" and "c" plain blue. Tests steer the view with the mouse, the keys,
 * autoPanScene and nextPanorama. They check pan, tilt, field of view, the panorama name and the
 * rendered picture. Frames come from the controller's own threads, so each check polls. setUp
 * installs an applet that hands out this test's model and waits for a first picture; tearDown
 * shuts the controller down and disposes the frame.
 */
package com.ixnelix.tourweaver.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixnelix.tourweaver.DataModel;
import com.ixnelix.tourweaver.PlayController;
import com.ixnelix.tourweaver.PlayerModel;
import com.ixnelix.tourweaver.TWViewerApplet;
import com.ixnelix.tourweaver.parse.TourUtils;

/** The panorama viewer on the frame thread: look around, auto-pan and a change of panorama. */
public class SceneViewerTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets fresh fields.
	 */
	PlayerModel model = new PlayerModel();
	PlayController controller;
	SceneViewer viewer = new SceneViewer();
	Frame frame = new Frame();

	interface Condition {
		boolean holds();
	}

	/**
	 * Polls every 20 ms until the condition holds and fails with "timed out" after 5 seconds.
	 */
	static void waitFor(Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!c.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// pan (radians) -> red channel of the panorama column: the gradient shows where the view looks
	static BufferedImage image(boolean gradient) {
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 200; y++)
				image.setRGB(x, y, gradient ? new Color(x * 255 / 399, 0, 0).getRGB() : Color.BLUE.getRGB());
		return image;
	}

	int centre() {
		int[] pixels = TourUtils.getPixels(viewer.getPicture());
		// Row 50, column 100 of the 200-wide picture is the centre of the 200 by 100 viewer.
		return pixels[50 * 200 + 100];
	}

	@Before
	public void setUp() throws Exception {
		// instance is static; the replacement makes getViewer return this test's model.
		TWViewerApplet.instance = new TWViewerApplet() {
			public DataModel getViewer() {
				return model;
			}
		};
		// The tests expect nextPanorama to go from a to b, and twice more from b, through c, back
		// to a.
		model.imageLoaded(image(true), "a");
		model.imageLoaded(image(false), "b");
		model.imageLoaded(image(false), "c");
		frame.setLayout(null);
		frame.setBounds(0, 0, 300, 200);
		viewer.setBounds(0, 0, 200, 100);
		frame.add(viewer);
		// Makes the frame displayable without showing it.
		frame.addNotify();
		controller = new PlayController(model);
		viewer.setPlayController(controller);
		viewer.setModel(model);
		viewer.showPanorama(model.getCurrentName());
		waitFor(() -> viewer.getPicture() != null);
	}

	@After
	public void tearDown() {
		controller.shutdown();
		frame.dispose();
	}

	double restingPan() throws InterruptedException {
		// Starts at NaN, which equals nothing, so the first sample never counts as still.
		double[] last = {Double.NaN};
		waitFor(() -> {
			double pan = viewer.getPan();
			// Two samples 120 ms apart that are equal mean the view has stopped.
			boolean still = pan == last[0];
			last[0] = pan;
			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {
			}
			return still;
		});
		return last[0];
	}

	@Test
	public void dragTurnsTheViewUntilReleasedThenItComesToRest() throws Exception {
		// The centre's red channel tells where in the gradient the view looks.
		int before = centre() >> 16 & 0xff;
		viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 100, 50, 1, false));
		// A 50-pixel drag to the right keeps turning the view while the button is held.
		viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_MASK, 150, 50, 1, false));
		waitFor(() -> viewer.getPan() > 10);
		viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1_MASK, 150, 50, 1, false));
		// After the release the view may still move, but it must rest past 10 and show more red at
		// its centre.
		double pan = restingPan();
		assertTrue(pan > 10);
		assertEquals(pan, viewer.getPan(), 0);
		waitFor(() -> (centre() >> 16 & 0xff) > before + 10);
	}

	@Test
	public void arrowKeyTurnsTheView() throws Exception {
		// processKeyEvent is called directly, so no focus is needed; the left arrow turns the pan
		// negative and leaves the tilt at 0.
		viewer.processKeyEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		waitFor(() -> viewer.getPan() < -5);
		viewer.processKeyEvent(new KeyEvent(viewer, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		assertTrue(restingPan() < -5);
		assertEquals(0, viewer.getTilt(), 0);
	}

	@Test
	public void autoPanEndsAtItsTargetAlsoWhenAskedForDuringAPanoramaChange() throws Exception {
		// The arguments land as tilt 20, pan 40 and field of view 60.
		viewer.autoPanScene(20.0, 40.0, 60.0);
		waitFor(() -> Math.abs(viewer.getPan() - 40) < 1e-9 && Math.abs(viewer.getTilt() - 20) < 1e-9 && Math.abs(viewer.getFov() - 60) < 1e-9);
		assertEquals(40, restingPan(), 1e-9);
		viewer.nextPanorama();
		// Asked for just after nextPanorama, while the change runs, this pan must still reach its
		// target, on panorama b.
		viewer.autoPanScene(0.0, 60.0, 90.0);
		waitFor(() -> Math.abs(viewer.getPan() - 60) < 1e-9 && Math.abs(viewer.getTilt()) < 1e-9 && Math.abs(viewer.getFov() - 90) < 1e-9);
		assertEquals("b", viewer.getPanoramaName());
	}

	@Test
	public void panoramaChangeFadesIntoTheNextPanoramaWhichHoldsTheView() throws Exception {
		viewer.nextPanorama();
		// During the change the viewer must be disabled.
		waitFor(() -> model.getCurMovie().isTransition());
		assertFalse(viewer.isEnabled());
		boolean[] blended = {false};
		waitFor(() -> {
			int pixel = centre();
			int red = pixel >> 16 & 0xff;
			int blue = pixel & 0xff;
			// Any sample whose centre shows both red and blue over 20 counts as a blend midway.
			blended[0] |= red > 20 && blue > 20;
			return !model.getCurMovie().isTransition();
		});
		assertTrue("no blended picture midway", blended[0]);
		waitFor(() -> centre() == Color.BLUE.getRGB());
		assertEquals("b", viewer.getPanoramaName());
		assertEquals("b", model.getCurrentName());
		assertTrue(viewer.isEnabled());
		// After the change the up arrow turns the tilt positive, so input works again.
		viewer.processKeyEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		waitFor(() -> viewer.getTilt() > 5);
		// two changes in a row: each moves one step from where the one before it left the tour
		viewer.nextPanorama();
		viewer.nextPanorama();
		waitFor(() -> "a".equals(viewer.getPanoramaName()));
		assertEquals("a", model.getCurrentName());
	}
}
