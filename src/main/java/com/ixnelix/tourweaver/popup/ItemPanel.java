/*
 * Keeps a vertical list of named child panels, one of which can be marked selected, and forwards
 * title, colors, images, row height and script host to every child. selectItem and findItem match
 * children by name, and the selected child then serves getSelectedImage and setSelectedBounds.
 * doLayout stacks the children as fixed-height rows, so it does nothing until setItemHeight has
 * set a nonzero height.
 */
package com.ixnelix.tourweaver.popup;

import com.ixnelix.tourweaver.ActionController;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;
import com.ixnelix.tourweaver.menu.BasePanel;
import com.ixnelix.tourweaver.menu.ContainerBase;

public class ItemPanel extends ContainerBase {

	int itemHeight = 0;
	BasePanel selected;
	int minWidth = 0;

	/**
	 * The previous selection is cleared first even when no child matches, so an unknown or null
	 * name leaves nothing selected and returns null.
	 */
	public BasePanel selectItem(String name) {
		BasePanel item = findItem(name);
		if (selected != null)
			selected.setSelected(false);
		selected = item;
		if (item != null)
			item.setSelected(true);
		return item;
	}

	public Image getSelectedImage() {
		if (selected == null)
			return null;
		else
			return selected.image;
	}

	public void setSelectedBounds(Rectangle r) {
		if (selected == null)
			return;
		selected.setItemBounds(r);
	}

	public void setMinWidth(int width) {
		minWidth = width;
	}

	/**
	 * Returns the first child, in getChildren order, whose name equals the argument.
	 */
	public BasePanel findItem(String name) {
		if (name == null)
			return null;
		BasePanel item;
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			item = (BasePanel) e.nextElement();
			if (name.equals(item.getName()))
				return item;
		}
		return null;
	}

	/**
	 * Rows start at x 0 and each is itemHeight tall, so with height 20 three children sit at y 0,
	 * 20 and 40, and the content height ends at 60; a child narrower than minWidth is widened to
	 * it.
	 */
	public void doLayout() {
		if (itemHeight == 0) 
			return;
		int y = 0;
		int w;
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			Component comp = (BasePanel) e.nextElement();
			w = comp.getBounds().width;
			if (w < minWidth)
				w = minWidth;
			comp.setBounds(0, y, w, itemHeight);
			setContentSize(w, y + itemHeight);
			y += itemHeight;
		}
	}

	public void setScriptHost(ActionController host) {
		super.setScriptHost(host);
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			// Every child must be an InteractivePanel here, otherwise the cast throws
			// ClassCastException.
			InteractivePanel comp = (InteractivePanel) e.nextElement();
			comp.setScriptHost(host);
		}
	}

	public void setTitle(String text) {
		for (Enumeration e = getChildren(); e.hasMoreElements();)
			((BasePanel) e.nextElement()).setText(text);
	}

	public void setColors(Color foreground, Color background) {
		for (Enumeration e = getChildren(); e.hasMoreElements();)
			((BasePanel) e.nextElement()).setColors(foreground, background);
	}

	private void applyImage(Image img, String state) {
		for (Enumeration e = getChildren(); e.hasMoreElements();)
			((BasePanel) e.nextElement()).setImage(img, state);
	}

	/**
	 * The setters use index 1 for the normal state, 2 for hover and 0 for pressed.
	 */
	private static String imageNames[] = { decode(""), decode(""), decode("") };

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 101;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 103;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public void setNormalImage(Image img) {
		applyImage(img, imageNames[1]);
	}

	public void setHoverImage(Image img) {
		applyImage(img, imageNames[2]);
	}

	public void setPressedImage(Image img) {
		applyImage(img, imageNames[0]);
	}

	public void setImage(Image img, String id) {
	}

	/**
	 * Stored for doLayout and also pushed to each child's row height.
	 */
	public void setItemHeight(int height) {
		itemHeight = height;
		for (Enumeration e = getChildren(); e.hasMoreElements();)
			((BasePanel) e.nextElement()).setRowHeight(height);
	}

}
