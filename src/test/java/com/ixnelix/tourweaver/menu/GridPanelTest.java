/*
 * Lays out ImagePanel2 items in a ColumnPanel and in a GridPanel and checks each item's bounds and
 * the content size the panel reports. It also checks that selection and images reach items by
 * name.
 */
package com.ixnelix.tourweaver.menu;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GridPanelTest {

	/**
	 * Builds an item 10 high with the given width, found by name and tied to the image name name +
	 * ".jpg", which setImage matches later.
	 */
	static ImagePanel2 item(String name, int width) {
		ImagePanel2 item = new ImagePanel2();
		item.addAttributes("", name + ".jpg");
		item.setName(name);
		item.setSize(width, 10);
		return item;
	}

	@Test
	public void listSelectsAndStacksRows() {
		ColumnPanel list = new ColumnPanel();
		ImagePanel2 a = item("a", 40), b = item("b", 120);
		list.addChild(a);
		list.addChild(b);
		list.setMinWidth(80);
		list.setRowHeight(20);
		list.doLayout();
		// Each row is rowHeight 20 high and at least the minimum width 80, so a grows from 40 to
		// 80 while b keeps 120; the content size is the widest row by the summed heights, 120 by
		// 40.
		assertEquals(new Rectangle(0, 0, 80, 20), a.getBounds());
		assertEquals(new Rectangle(0, 20, 120, 20), b.getBounds());
		assertEquals(new Dimension(120, 40), list.contentSize);

		// At most one item stays selected: selecting b clears a, and an unknown name returns null
		// and clears b too.
		assertSame(a, list.selectChild("a"));
		assertTrue(a.selected);
		assertSame(b, list.selectChild("b"));
		assertFalse(a.selected);
		assertTrue(b.selected);
		assertNull(list.selectChild("none"));
		assertFalse(b.selected);
	}

	@Test
	public void gridLaysOutInARowOrWrappedAndHandsImagesOn() {
		GridPanel grid = new GridPanel();
		ImagePanel2[] items = new ImagePanel2[5];
		for (int i = 0; i < items.length; i++)
			grid.addChild(items[i] = item("i" + i, 5));
		grid.setArea(new Rectangle(0, 0, 200, 100));
		grid.setRowHeight(12);
		grid.setGrid(40, 30);
		grid.doLayout();
		for (int i = 0; i < items.length; i++)
			assertEquals(new Rectangle(10 + i * 50, 0, 40, 43), items[i].getBounds());
		assertEquals(new Dimension(260, 100), grid.contentSize);

		grid.setSingleRow(false);
		grid.doLayout();
		for (int i = 0; i < items.length; i++)
			assertEquals(new Rectangle(20 + (i % 3) * 60, 10 + (i / 3) * 53, 40, 43), items[i].getBounds());
		assertEquals(new Dimension(200, 116), grid.contentSize);

		Image pic = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		grid.setImage(pic, "i3.jpg");
		// Only i3, whose image name matches, takes the picture and its width 8.
		assertSame(pic, items[3].centerImage);
		assertEquals(8, items[3].centerImageWidth);
		assertNull(items[2].centerImage);
	}
}
