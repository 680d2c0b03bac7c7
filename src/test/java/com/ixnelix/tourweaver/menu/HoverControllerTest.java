/*
 * Checks HoverController in real time. A right press on a registered InteractivePanel opens the
 * popup menu of the enclosing TourPanel at the press point, and a left press closes it. When the
 * mouse enters the panel, an InfoPopup shows after a delay and hides again after a while or on
 * exit. The controller runs its own thread; the test finds it by its stack and expects it to end
 * after stop.
 */
package com.ixnelix.tourweaver.menu;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.junit.Test;

import com.ixnelix.tourweaver.popup.ImagePanel;
import com.ixnelix.tourweaver.popup.InteractivePanel;
import com.ixnelix.tourweaver.popup.TourPanel;
import com.ixnelix.tourweaver.ui.ToggleButton;

public class HoverControllerTest {

	/**
	 * Sleeps until an absolute time in milliseconds, so each check keeps its distance from t0
	 * however long dispatching took; a time already past sleeps 0.
	 */
	static void at(long time) throws InterruptedException {
		Thread.sleep(Math.max(0, time - System.currentTimeMillis()));
	}

	/**
	 * Polls all live threads up to 100 times, 10 ms apart, for one with a HoverController frame on
	 * its stack, and returns null after about a second; it is called once the controller exists.
	 */
	static Thread hoverThread() throws InterruptedException {
		for (int i = 0; i < 100; i++, Thread.sleep(10))
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
				for (StackTraceElement s : e.getValue())
					if (s.getClassName().equals(HoverController.class.getName()))
						return e.getKey();
		return null;
	}

	@Test(timeout = 20000)
	public void pressOpensMenuAndHoverShowsEntryOnTime() throws Exception {
		Frame frame = new Frame();
		frame.setLayout(null);
		TourPanel window = new TourPanel();
		window.setBounds(0, 0, 400, 300);
		frame.add(window);
		PopupMenu menu = new PopupMenu("");
		menu.addItem(new ToggleButton("a"));
		window.setPopup(menu);
		InteractivePanel spot = new InteractivePanel();
		spot.setBounds(100, 50, 40, 40);
		window.add(spot);
		spot.setImagePanel(new ImagePanel(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB)));
		HoverController hover = new HoverController();
		Thread thread = hoverThread();
		hover.register(spot);

		spot.dispatchEvent(new MouseEvent(spot, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, 5, 6, 1, true));
		Container panel = menu.getParent();
		assertSame(window, panel.getParent());
		assertTrue(panel.isVisible());
		// The menu panel goes into the window at the spot's (100, 50) plus the press point (5, 6).
		assertEquals(new Point(105, 56), panel.getLocation());
		spot.dispatchEvent(new MouseEvent(spot, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 5, 6, 1, false));
		assertFalse(panel.isVisible());

		long t0 = System.currentTimeMillis();
		spot.dispatchEvent(new MouseEvent(spot, MouseEvent.MOUSE_ENTERED, t0, 0, 5, 6, 0, false));
		// The hover popup sits on the frame, not on the window.
		InfoPopup info = hover.popup;
		assertSame(frame, info.getParent());
		// Timing windows: still hidden at 300 ms, shown by 1000 ms below the spot with the image's
		// 30 by 20 size, hidden again by 4900 ms.
		at(t0 + 300);
		assertFalse(info.isVisible());
		at(t0 + 1000);
		assertTrue(info.isVisible());
		assertEquals(new Rectangle(105, 72, 30, 20), info.getBounds());
		at(t0 + 4900);
		assertFalse(info.isVisible());

		t0 = System.currentTimeMillis();
		spot.dispatchEvent(new MouseEvent(spot, MouseEvent.MOUSE_ENTERED, t0, 0, 5, 6, 0, false));
		at(t0 + 1000);
		assertTrue(info.isVisible());
		// An exit hides the popup at once, before its time runs out.
		spot.dispatchEvent(new MouseEvent(spot, MouseEvent.MOUSE_EXITED, t0, 0, 50, 6, 0, false));
		assertFalse(info.isVisible());

		// stop must end the controller's thread within a second, or the test fails.
		hover.stop();
		thread.join(1000);
		assertFalse(thread.isAlive());
		frame.dispose();
	}

	/**
	 * Presses on a panel whose TourPanel has no popup and on a panel with no parent must open
	 * nothing and throw nothing; stop runs in finally so the thread ends even if a dispatch fails.
	 */
	@Test
	public void pressWhereNoMenuIsFoundOpensNothing() throws Exception {
		TourPanel window = new TourPanel();
		window.setBounds(0, 0, 400, 300);
		InteractivePanel spot = new InteractivePanel(), lone = new InteractivePanel();
		window.add(spot);
		HoverController hover = new HoverController();
		hover.register(spot);
		hover.register(lone);
		try {
			spot.dispatchEvent(new MouseEvent(spot, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, 5, 6, 1, true));
			lone.dispatchEvent(new MouseEvent(lone, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, 5, 6, 1, true));
		} finally {
			hover.stop();
		}
	}
}
