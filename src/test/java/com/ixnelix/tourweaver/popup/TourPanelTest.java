/*
 * Checks TourPanel. Components are kept in layer order. distributeComponents moves buttons that
 * lie over the viewer into it and wraps the viewer in a container with the viewer's old bounds.
 * The first paint draws the background image in the middle of the panel.
 */
package com.ixnelix.tourweaver.popup;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.ixnelix.tourweaver.menu.ImageButton;

public class TourPanelTest {

	/**
	 * Makes an InteractivePanel on the given layer.
	 */
	static InteractivePanel layer(int layer) {
		InteractivePanel p = new InteractivePanel();
		p.setLayer(layer);
		return p;
	}

	@Test
	public void addOrdersComponentsByLayer() {
		TourPanel window = new TourPanel();
		InteractivePanel p1 = layer(1), p3 = layer(3), p2 = layer(2);
		Panel plain = new Panel();
		window.add(p1);
		window.add(p3);
		window.add(p2);
		window.add(plain);
		// Higher layers come first in the order and the plain Panel, which has no layer, comes
		// before them all.
		assertArrayEquals(new Component[] { plain, p3, p2, p1 }, window.getComponents());
	}

	@Test
	public void distributeMovesEmbeddedButtonsIntoTheViewer() {
		TourPanel window = new TourPanel();
		window.setBounds(0, 0, 400, 300);
		SceneViewer viewer = new SceneViewer();
		viewer.setBounds(20, 10, 300, 280);
		window.addChild(viewer);
		ImageButton inside = new ImageButton(), outside = new ImageButton();
		inside.setBounds(50, 60, 20, 20);
		outside.setBounds(350, 10, 20, 20);
		StandaloneElement kept = new StandaloneElement();
		kept.setBounds(60, 60, 20, 20);
		window.add(inside);
		window.add(outside);
		window.add(kept);
		window.distributeComponents();
		assertSame(viewer, inside.getParent());
		// The inside button's bounds become relative to the viewer at (20, 10): (50, 60) becomes
		// (30, 50).
		assertEquals(new Rectangle(30, 50, 20, 20), inside.getBounds());
		// The button outside the viewer stays in the window, and so does the StandaloneElement,
		// even though it lies over the viewer.
		assertSame(window, outside.getParent());
		assertSame(window, kept.getParent());
		Component wrapper = viewer.getParent();
		assertSame(window, wrapper.getParent());
		// The wrapper takes the viewer's old bounds in the window, and the viewer fills it from
		// (0, 0).
		assertEquals(new Rectangle(20, 10, 300, 280), wrapper.getBounds());
		assertEquals(new Rectangle(0, 0, 300, 280), viewer.getBounds());
	}

	// The window the program builds holds the viewer alone when it is distributed.
	@Test
	public void distributeWrapsALoneViewer() {
		TourPanel window = new TourPanel();
		SceneViewer viewer = new SceneViewer();
		viewer.setBounds(0, 0, 200, 100);
		window.addChild(viewer);
		window.distributeComponents();
		assertSame(window, viewer.getParent().getParent());
		// getMainComponent returns the viewer, not its wrapper.
		assertSame(viewer, window.getMainComponent());
	}

	@Test
	public void firstPaintFillsTheGivenBounds() {
		Frame frame = new Frame();
		frame.setLayout(null);
		TourPanel window = new TourPanel();
		window.setBounds(0, 0, 200, 100);
		window.addAttributes("", "bg");
		BufferedImage bg = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		Graphics g = bg.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 100, 50);
		window.setImage(bg, "bg");
		frame.add(window);
		frame.addNotify();
		BufferedImage screen = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		window.paint(screen.getGraphics());
		frame.dispose();
		// The 100 by 50 picture in the 200 by 100 panel covers (51, 26) and (148, 73) but not (10,
		// 10), so it lies in the middle at its own size.
		assertEquals(Color.red.getRGB(), screen.getRGB(51, 26));
		assertEquals(Color.red.getRGB(), screen.getRGB(148, 73));
		assertNotEquals(Color.red.getRGB(), screen.getRGB(10, 10));
	}
}
