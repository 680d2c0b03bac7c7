/*
 * Cross-fade transition. setImages grabs the pixels of both snapshots and wires a shared buffer
 * into an AWT image through a PixelSource. Each blend call rewrites that buffer as a weighted mix
 * of the two snapshots and refreshes the source so the image shows the new frame. update clears
 * every buffer so the next transition starts over.
 */
package com.ixnelix.tourweaver.scene;

import com.ixnelix.tourweaver.parse.PixelSource;
import com.ixnelix.tourweaver.parse.TourUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;

public class FadeRenderer extends BaseRenderer {

	int[] blendedPixels = null;
	int[] originalPixels = null;
	int[] targetPixels = null;
	PixelSource pixelSource = null;

	int pixelCount;
	int width = 0;
	int height = 0;

	public boolean accepts(Node scene) { return false; }

	public void update() {
		super.update();
		blendedPixels = null;
		originalPixels = null;
		targetPixels = null;
		pixelSource = null;
		selfImage = null;
		childImage = null;
		image = null;
	}

	public void blend(int percent) {
		boolean a = abortFlag;
		if (!a && blendedPixels == null) return;
		if (!a && originalPixels == null) return;
		if (a ? blendedPixels != null : targetPixels != null) {
			int original = -1;
			// The percentage is rescaled to 0–256 so the mix uses a shift instead of a division;
			// at percent 50, weight is 128, and a channel going from 200 to 100 becomes 200 -
			// ((100 * 128) >> 8) = 150.
			int weight = percent * 256 / 100;
			for (int j = 0; j < pixelCount; j++)
			{
				/**
				 * 按比例混合两幅图像的 rgb 值
				 */
				original = originalPixels[j];
				int red = original >> 16 & 0xFF;
				int green = original >> 8 & 0xFF;
				int blue = originalPixels[j] & 0xFF;
				// Each channel moves from the original toward the target by weight/256 of their
				// difference, and the alpha byte is forced to opaque.
				blendedPixels[j] = (red - ((red - (
						targetPixels[j] >> 16 & 0xFF)) * weight >> 8)  << 16 | 
						green - ((green - (targetPixels[j] >> 8 & 0xFF)) * weight >> 8) << 8 | 
						blue - ((blue - (targetPixels[j] & 0xFF)) * weight >> 8) | 
						0xFF000000);
				if (a) {
					return;
				}
			}
			if (a || pixelSource != null) {
				pixelSource.refresh();
			}
		}
	}

	public void setImages(Image selfImage, Image childImage, Image targetImage) {
		boolean a = abortFlag;
		
		// Nothing is built without an outgoing snapshot; the pixel count comes from selfImage
		// alone, so both snapshots must share its size.
		if (!a && selfImage == null) return;
		if (a ? selfImage != null : childImage != null) {
			originalPixels = TourUtils.getPixels(selfImage);
			targetPixels = TourUtils.getPixels(childImage);
			width = selfImage.getWidth(TourUtils.component);
			height = selfImage.getHeight(TourUtils.component);
			pixelCount = (width * height);
			blendedPixels = new int[width * height];
			// The 32-bit direct color model reads the buffer as packed RGB and ignores the alpha
			// byte.
			pixelSource = new PixelSource(new Dimension(width, height), 
					new DirectColorModel(32, 
							16711680, 65280, 255, 0),
							blendedPixels);
			image = Toolkit.getDefaultToolkit().createImage(pixelSource);
		}       
	}
}
