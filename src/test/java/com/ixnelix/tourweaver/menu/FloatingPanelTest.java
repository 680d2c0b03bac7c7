/*
 * Drives a FloatingPanel inside a 400 by 300 parent with no layout. Showing a child by name must
 * size and place the panel by the child's alignment, images must reach the child by name, a
 * left-button drag must move the panel and a release on the close button must hide it. One test
 * runs these steps in order, and each starts from the bounds the step before left.
 */
package com.ixnelix.tourweaver.menu;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class FloatingPanelTest {

	@Test
	public void showChildPlacesByAlignmentDragsAndCloses() {
		Panel parent = new Panel(null);
		parent.setBounds(0, 0, 400, 300);
		FloatingPanel floating = new FloatingPanel();
		parent.add(floating);
		floating.setVisible(false);
		ChildPanel child = new ChildPanel();
		child.setName("c");
		child.setSize(100, 50);
		child.imageName = "pic";
		floating.addChild(child);

		// Alignment a picks column a % 3 and row a / 3 over the spare room of 300 across and 250
		// down, so a = 5 places the panel at (300, 125).
		int[] xs = { 0, 150, 300 }, ys = { 0, 125, 250 };
		for (int a = 0; a < 9; a++) {
			child.alignment = a;
			floating.showChild("c");
			assertEquals(new Rectangle(xs[a % 3], ys[a / 3], 100, 50), floating.getBounds());
			assertTrue(floating.isVisible());
		}
		ImageButton close = child.closeButton;
		assertSame(floating, close.getParent());
		// The close button is added to the floating panel itself, at x 80 of the child's 100
		// width.
		assertEquals(new Rectangle(80, 6, 15, 15), close.getBounds());

		Image pic = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		floating.setImage(pic, "pic");
		floating.setImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "other");
		// Only the name matching the child's imageName reaches it, so the picture sent as "other"
		// leaves the first one in place.
		assertSame(pic, child.getImage());

		floating.dispatchEvent(new MouseEvent(floating, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 10, 10, 1, false));
		floating.dispatchEvent(new MouseEvent(floating, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, 25, 5, 0, false));
		// The loop ends at alignment 8, so the panel starts at (300, 250); a press at (10, 10) and
		// a drag to (25, 5) move it by (15, -5).
		assertEquals(new Point(315, 245), floating.getLocation());

		close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, 2, 2, 1, false));
		assertFalse(floating.isVisible());
	}
}
