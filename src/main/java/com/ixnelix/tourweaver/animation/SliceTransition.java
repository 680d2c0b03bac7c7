/*
 * Draws a slice transition onto the full image. setImages stores the three images, requires them
 * to share one size and takes a Graphics on the full image. Each blend call paints the primary
 * image, or a cleared area, and then the base image as ten slices, each centred and scaled to the
 * level. update drops the images and disposes the Graphics.
 */
package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.scene.BaseRenderer;
import com.ixnelix.tourweaver.scene.Node;

import java.awt.Graphics;
import java.awt.Image;

public class SliceTransition extends BaseRenderer {
	int width = 0, height = 0, sliceWidth = 0;
	Graphics canvasGraphics = null;
	private static String[] errorMessages;

	static {
		String[] messages = new String[2];
		messages[0] = "".intern();
		messages[1] = "".intern();
		errorMessages = messages;
	}

	public void setImages(Image primary, Image base, Image full) {
		// Base and full images are required. A null primary takes the base size, so in that case
		// only base and full must match.
		if (base == null || full == null)
			throw new NullPointerException(errorMessages[1]);

		this.selfImage = primary;
		this.childImage = base;
		this.image = full;

		int primaryWidth = 0;
		int primaryHeight = 0;
		int baseWidth = base.getWidth(TourUtils.component);
		int baseHeight = base.getHeight(TourUtils.component);
		if (primary != null) {
			primaryWidth = primary.getWidth(TourUtils.component);
			primaryHeight = primary.getHeight(TourUtils.component);
		} else {
			primaryWidth = baseWidth;
			primaryHeight = baseHeight;
		}
		int fullWidth = full.getWidth(TourUtils.component);
		int fullHeight = full.getHeight(TourUtils.component);
		if ((primaryWidth != baseWidth) || (primaryHeight != baseHeight) || (primaryWidth != fullWidth)
				|| (primaryHeight != fullHeight)) {
			throw new IllegalArgumentException(errorMessages[0]);
		}

		this.width = primaryWidth;
		this.height = baseHeight;
		// the image is split into ten vertical slices
		this.sliceWidth = (this.width / 10);
		this.canvasGraphics = full.getGraphics();
	}

	public void update() {
		super.update();
		this.selfImage = (this.childImage = this.image = null);
		if (this.canvasGraphics == null)
			return;
		this.canvasGraphics.dispose();
	}

	public void blend(int level) {
		// Redrawing is skipped when the level equals the last one drawn. Nothing happens before
		// setImages has supplied the graphics and base image.
		if (level == this.layerIndex)
			return;
		if (this.canvasGraphics == null)
			return;
		if (this.childImage == null)
			return;
		if (this.selfImage != null) {
			this.canvasGraphics.drawImage(this.selfImage, 0, 0, TourUtils.component);
		} else {
			this.canvasGraphics.clearRect(0, 0, this.width, this.height);
		}
		// each slice of the base image is drawn centred, scaled to level percent of its width
		double scaledWidth = (double) this.sliceWidth * level / 100.0D;
		// Example: width 200 gives sliceWidth 20, and level 50 gives scaledWidth 10 with targetX
		// starting at 5, so slice i copies source columns 20i to 20i+20 into 5+20i to 15+20i.
		double sourceX = 0.0D;
		double targetX = (this.sliceWidth - scaledWidth) / 2.0D;
		for (int i = 0; i < 10;) {
			this.canvasGraphics.drawImage(this.childImage, (int) targetX, 0, (int) (targetX + scaledWidth), this.height,
					(int) sourceX, 0, (int) (sourceX + this.sliceWidth), this.height, TourUtils.component);
			sourceX += this.sliceWidth;
			targetX += this.sliceWidth;
			i++;
		}

		this.layerIndex = level;
	}

	public boolean accepts(Node node) {
		return node instanceof SliceTransition;
	}
}
