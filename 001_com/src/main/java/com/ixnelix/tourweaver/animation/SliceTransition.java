package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parser.ImageUtils;

import java.awt.Graphics;
import java.awt.Image;

public class SliceTransition extends RenderNode {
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
		if (base == null || full == null)
			throw new NullPointerException(errorMessages[1]);

		this.primaryImage = primary;
		this.baseImage = base;
		this.fullImage = full;

		int primaryWidth = 0;
		int primaryHeight = 0;
		int baseWidth = ImageUtils.getWidth(base);
		int baseHeight = ImageUtils.getHeight(base);
		if (primary != null) {
			primaryWidth = ImageUtils.getWidth(primary);
			primaryHeight = ImageUtils.getHeight(primary);
		} else {
			primaryWidth = baseWidth;
			primaryHeight = baseHeight;
		}
		int fullWidth = ImageUtils.getWidth(full);
		int fullHeight = ImageUtils.getHeight(full);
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

	public void releaseImages() {
		super.releaseImages();
		this.primaryImage = (this.baseImage = this.fullImage = null);
		if (this.canvasGraphics == null)
			return;
		this.canvasGraphics.dispose();
	}

	public void setLevel(int level) {
		if (level == this.lastLevel)
			return;
		if (this.canvasGraphics == null)
			return;
		if (this.baseImage == null)
			return;
		if (this.primaryImage != null) {
			this.canvasGraphics.drawImage(this.primaryImage, 0, 0, ImageUtils.observer);
		} else {
			this.canvasGraphics.clearRect(0, 0, this.width, this.height);
		}
		// each slice of the base image is drawn centred, scaled to level percent of its width
		double scaledWidth = (double) this.sliceWidth * level / 100.0D;
		double sourceX = 0.0D;
		double targetX = (this.sliceWidth - scaledWidth) / 2.0D;
		for (int i = 0; i < 10;) {
			this.canvasGraphics.drawImage(this.baseImage, (int) targetX, 0, (int) (targetX + scaledWidth), this.height,
					(int) sourceX, 0, (int) (sourceX + this.sliceWidth), this.height, ImageUtils.observer);
			sourceX += this.sliceWidth;
			targetX += this.sliceWidth;
			i++;
		}

		this.lastLevel = level;
	}

	public boolean acceptsNode(SceneGraph node) {
		return node instanceof SliceTransition;
	}
}
