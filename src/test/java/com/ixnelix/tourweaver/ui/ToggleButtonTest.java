/*
 * Drives toggle buttons by dispatching mouse releases and paints them into images, counting black
 * pixels in a column to tell whether the check mark or the submenu arrow is drawn; it also checks
 * that new text on a row widens its popup menu.
 */
package com.ixnelix.tourweaver.ui;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.menu.PopupMenu;

public class ToggleButtonTest {

	static void release(ToggleButton b) {
		// Modifiers 0, at (1, 1), one click, not a popup trigger; dispatchEvent runs the handlers
		// before it returns.
		b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
	}

	// Counts the black pixels of a column (the check mark at x 5, the arrow further right).
	static int black(ToggleButton b, int x) {
		BufferedImage img = new BufferedImage(b.size.width, b.size.height, BufferedImage.TYPE_INT_RGB);
		b.paint(img.getGraphics());
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++)
			if (img.getRGB(x, y) == 0xff000000)
				n++;
		return n;
	}

	@Test
	public void releaseTogglesFiresCommandAndRunsScript() {
		final Vector ran = new Vector(), fired = new Vector();
		// Records each script the button hands to the controller instead of running it.
		ActionController controller = new ActionController(null, null, null) {
			public void inputScript(String script) {
				ran.addElement(script);
			}
		};
		ToggleButton button = new ToggleButton("go");
		button.setSelectable(true);
		button.setActionCommand("pan(10)");
		button.setScriptHost(controller);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fired.addElement(e.getActionCommand());
			}
		});
		assertEquals(0, black(button, 5));
		release(button);
		assertTrue(black(button, 5) > 0);
		release(button);
		assertEquals(0, black(button, 5));
		assertEquals(2, ran.size());
		assertEquals("pan(10)", ran.elementAt(1));
		// Each release both ran the script and fired the listener with the same command, in the
		// same order.
		assertEquals(ran, fired);

		ToggleButton submenu = new ToggleButton("sub", true);
		submenu.setSelectable(true);
		release(submenu);
		assertEquals(0, black(submenu, 5));
		// The submenu shows no check mark after a release, but has black pixels in column width -
		// 20 + 11, where its arrow is drawn.
		assertTrue(black(submenu, submenu.size.width - 20 + 11) > 0);
	}

	@Test
	public void setTextWidensTheMenuItSitsIn() {
		PopupMenu menu = new PopupMenu("");
		ToggleButton row = new ToggleButton("a");
		menu.addItem(row);
		int before = menu.getPreferredSize().width;
		row.setText("a much longer text than before");
		assertTrue(menu.getPreferredSize().width > before);
		assertEquals(row.getPreferredSize().width + 4, menu.getPreferredSize().width);
		assertEquals(row.getPreferredSize().width + 2, row.getWidth());
	}
}
