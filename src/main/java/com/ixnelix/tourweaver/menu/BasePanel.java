package com.ixnelix.tourweaver.menu;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import com.ixnelix.tourweaver.popup.InteractivePanel;

/**
 * Base of the list and grid items: selection, caption text and colours, row height, and the
 * strip image whose source rectangle is drawn as the caption.
 */
public class BasePanel extends InteractivePanel {
	private static final long serialVersionUID = 1L;
	public Image image;
	protected Image overlayImage;
	protected int srcLeft, srcTop, srcRight, srcBottom;
	boolean selected = false;
	String text;
	int rowHeight = 0;

	public void setItemBounds(Rectangle r) {
		srcLeft = r.x;
		srcTop = r.y;
		srcRight = r.x + r.width;
		srcBottom = r.y + r.height;
		refresh();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		refresh();
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setColors(Color foreground, Color background) {
		setForeground(foreground);
		setBackground(background);
	}

	public void setRowHeight(int height) {
		rowHeight = height;
	}

	public void setColorScheme(Color frameBackground, Color headerBackground, Color headerForeground) {
		backgroundColor = frameBackground;
		setBackground(headerBackground);
		setForeground(headerForeground);
	}
}
