/*
 * Draws one image unscaled at the panel's top-left corner and reports the image's dimensions, read
 * once at construction, as its preferred size.
 */
package com.ixnelix.tourweaver.popup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ImagePanel extends InteractivePanel {
	Image image;
	Dimension size = new Dimension();

	public ImagePanel(Image img) {
		image = img;
		// Image returns -1 while a dimension is not yet known, and size is never updated
		// afterwards.
		size.width = img.getWidth(this);
		size.height = img.getHeight(this);
	}

	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
	}

	public Dimension getPreferredSize() {
		return size;
	}
}
