/*
 * Checks PopupMenu inside a TourPanel host. Rows stack below a 2-pixel margin at one common width,
 * and check marks follow checkItem. The menu moves up and left near the host's far corner, and a
 * submenu opens beside its label when the mouse enters. hide, or a release on a row, closes the
 * menu. Painted rows are read back as images to find check marks and separator lines.
 */
package com.ixnelix.tourweaver.menu;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.ixnelix.tourweaver.popup.TourPanel;
import com.ixnelix.tourweaver.ui.ToggleButton;

public class PopupMenuTest {

	/**
	 * Sends a mouse event of the given id at (1, 1) with no button modifiers.
	 */
	static void mouse(Component c, int id) {
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, 1, 1, 1, false));
	}

	/**
	 * Paints a row at its preferred size into an RGB image for pixel checks.
	 */
	static BufferedImage paint(ToggleButton row) {
		BufferedImage img = new BufferedImage(row.getPreferredSize().width, row.getPreferredSize().height,
				BufferedImage.TYPE_INT_RGB);
		row.paint(img.getGraphics());
		return img;
	}

	// The check mark is the only black ink in column 5 of a row.
	static boolean checked(ToggleButton row) {
		BufferedImage img = paint(row);
		for (int y = 0; y < img.getHeight(); y++)
			if (img.getRGB(5, y) == 0xff000000)
				return true;
		return false;
	}

	@Test
	public void rowsStackChecksFlipSubmenuAndClose() {
		TourPanel host = new TourPanel();
		host.setSize(400, 300);
		PopupMenu menu = new PopupMenu("");
		host.setPopup(menu);
		ToggleButton a = new ToggleButton("a"), b = new ToggleButton("a much longer row");
		PopupMenu sub = new PopupMenu("more");
		sub.addItem(new ToggleButton("inner"));
		menu.addItem(a);
		menu.addItem(new Separator());
		menu.addItem(b);
		menu.addItem(sub);
		ToggleButton label = sub.getLabel();

		// Every row starts at x 2 and is 2 narrower than the menu's preferred width, with no gaps
		// between rows; the preferred height adds 2 below the last row.
		int width = menu.getPreferredSize().width - 2, y = 2;
		for (int i = 0; i < menu.getComponentCount(); i++) {
			Rectangle r = menu.getComponent(i).getBounds();
			assertEquals(new Rectangle(2, y, width, r.height), r);
			y += r.height;
		}
		assertEquals(y + 2, menu.getPreferredSize().height);
		// A minimum of 300 makes rows 302 wide, and a smaller minimum set later does not shrink
		// them, as b still has 302.
		menu.setMinWidth(300);
		assertEquals(302, a.getWidth());
		menu.setMinWidth(10);
		assertEquals(302, b.getWidth());

		a.setSelectable(true);
		a.setActionCommand("x");
		a.setSelected(true);
		b.setSelectable(true);
		b.setActionCommand("y");
		// checkItem checks only the selectable row with action command "y" and clears a, even
		// though a was selected directly.
		menu.checkItem("y");
		assertFalse(checked(a));
		assertTrue(checked(b));

		int w = menu.getPreferredSize().width, h = menu.getPreferredSize().height;
		menu.showAt(host, 390, 290);
		Container panel = menu.getParent();
		// Near the host's far corner the menu's bottom right corner is put on the point, while at
		// (10, 20) the point becomes its top left corner.
		assertEquals(new Rectangle(390 - w, 290 - h, w, h), panel.getBounds());
		menu.showAt(host, 10, 20);
		assertEquals(new Rectangle(10, 20, w, h), panel.getBounds());
		assertTrue(panel.isVisible());

		mouse(label, MouseEvent.MOUSE_ENTERED);
		Container subPanel = sub.getParent();
		assertTrue(subPanel.isVisible());
		// The submenu opens to the right of the label: menu x 10, plus 2, plus the label's
		// preferred width, at the label's y below 20.
		assertEquals(10 + 2 + label.getPreferredSize().width, subPanel.getX());
		assertEquals(20 + label.getY(), subPanel.getY());

		// hide also closes the open submenu.
		menu.hide();
		assertFalse(panel.isVisible());
		assertFalse(subPanel.isVisible());

		menu.showAt(host, 10, 20);
		mouse(a, MouseEvent.MOUSE_RELEASED);
		assertFalse(panel.isVisible());
	}

	@Test
	public void removingARowByNameClosesItsGap() {
		PopupMenu menu = new PopupMenu("");
		ToggleButton a = new ToggleButton("a"), c = new ToggleButton("c");
		menu.addItem(a);
		menu.addItem(new ToggleButton("b"));
		menu.addItem(c);
		// removeItem("B") removes the row labelled "b", and c moves up to sit straight under a.
		menu.removeItem("B");
		assertEquals(2 + a.getHeight(), c.getY());
		assertEquals(c.getY() + c.getHeight() + 2, menu.getPreferredSize().height);
	}

	@Test
	public void separatorPaintsItsTwoLines() {
		PopupMenu menu = new PopupMenu("");
		menu.addItem(new ToggleButton("a"));
		Separator sep = new Separator();
		menu.addItem(sep);
		BufferedImage img = paint(sep);
		// A separator is 2 high, with lines of two different greys on its two rows.
		assertEquals(2, img.getHeight());
		assertEquals(0xff969696, img.getRGB(10, 0));
		assertEquals(0xffebebeb, img.getRGB(10, 1));
	}
}
