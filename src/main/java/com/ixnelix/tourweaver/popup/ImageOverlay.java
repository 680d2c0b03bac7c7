package com.ixnelix.tourweaver.popup;

import java.awt.Graphics;
import java.awt.Image;

/** Paints the part of the main window's centred background image that lies under it. */
public class ImageOverlay extends InteractivePanel {
	private static final long serialVersionUID = 1L;
	Image image;
	int imageX, imageY, imageWidth, imageHeight;

	// The image and its offset and size in this component's coordinates.
	public void setImageRegion(Image image, int x, int y, int width, int height) {
		this.image = image;
		this.imageX = x;
		this.imageY = y;
		this.imageWidth = width;
		this.imageHeight = height;
		repaint();
	}

	public void paint(Graphics g) {
		if (image != null)
			g.drawImage(image, imageX, imageY, imageWidth, imageHeight, this);
		super.paint(g);
	}
}
