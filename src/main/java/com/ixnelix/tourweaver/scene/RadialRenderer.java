/*
 * Circular wipe built on the fade renderer's buffers. Inside a shrinking circle around a center
 * point the outgoing pixels remain, and outside it the incoming pixels show. setImages fixes the
 * center and a radius that covers the whole image, and blend redraws the buffer for each
 * percentage.
 */
package com.ixnelix.tourweaver.scene;

import com.ixnelix.tourweaver.parse.TourUtils;

import java.awt.Image;

public class RadialRenderer extends FadeRenderer {
	int centerX = 0;

	int centerY = 0;

	int maxRadius = 0;

	int sourceWidth = 0;

	int sourceHeight = 0;

	/**
	 * Negative coordinates lie outside the image, so setImages falls back to the image center.
	 */
	public RadialRenderer() {
		centerX = -1;
		centerY = -1;
	}

	public RadialRenderer(int x, int y) {
		centerX = x;
		centerY = y;
	}

	public boolean accepts(Node scene) { return false; }

	public void blend(int percent)
	{
		boolean a = abortFlag;
		// The radius shrinks linearly from maxRadius at 0 percent to zero at 100; with maxRadius
		// 200 and percent 25, the radius is 150.
		int radius = maxRadius - percent * maxRadius / 100;
		int radiusSquared = radius * radius;
		if (!a && blendedPixels == null) return;
		if (!a && originalPixels == null) return;
		if (a ? blendedPixels != null : targetPixels != null) {
			for (int x = 0; x < sourceWidth; x++) {
				if (a) {
					return;
				}
				for (int y = 0; y < sourceHeight; y++) {
					int index = y * sourceWidth + x;
					int distanceSquared = (x - centerX) * (x - centerX) +
					(y - centerY) * (y - centerY);
					// Comparing squared distances avoids a square root per pixel.
					if (distanceSquared >= radiusSquared)
						blendedPixels[index] = targetPixels[index];
					else {
						blendedPixels[index] = originalPixels[index];
					}
				}
			}
			if ((a || pixelSource != null)) {
				pixelSource.refresh();
			}
		}
	}

	public void setImages(Image selfImage, Image childImage, Image targetImage)
	{
		boolean a = abortFlag;
		super.setImages(selfImage, childImage, targetImage);
		if (!a) {
			if (childImage == null) return;
			// The incoming snapshot's width and height bound the loops in blend.
			sourceWidth = childImage.getWidth(TourUtils.component);
			sourceHeight = childImage.getHeight(TourUtils.component);
		}

		// 圆心不在图像内时取图像中心
		if (a || !(centerX > 0 && centerY > 0 && centerX < sourceWidth && centerY < sourceHeight)) {
			if (!a) {
				centerX = (sourceWidth / 2);
			}
			centerY = (sourceHeight / 2);
		}
		// The farthest corner from the center sets maxRadius, so the circle covers every pixel at
		// 0 percent; for center (320, 240) in a 640x480 image, each corner is 400 away.
		int topLeft = centerX * centerX + centerY * centerY;
		int bottomLeft = centerX * centerX + (centerY - sourceHeight) * (centerY - sourceHeight);
		int topRight = (centerX - sourceWidth) * (centerX - sourceWidth) + centerY * centerY;
		int bottomRight = (centerX - sourceWidth) * (centerX - sourceWidth) + (centerY - sourceHeight) * (centerY - sourceHeight);
		int distTopLeft = (int)Math.sqrt(topLeft);
		int distTopRight = (int)Math.sqrt(topRight);
		int distBottomRight = (int)Math.sqrt(bottomRight);
		int distBottomLeft = (int)Math.sqrt(bottomLeft);
		maxRadius = Math.max(distTopLeft, distTopRight);
		maxRadius = Math.max(maxRadius, distBottomRight);
		maxRadius = Math.max(maxRadius, distBottomLeft);
	}
}
