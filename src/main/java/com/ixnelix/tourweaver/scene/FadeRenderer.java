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

	public void blend(int index) {
		boolean a = abortFlag;
		FadeRenderer r = this;
		if (!a && r.blendedPixels == null) return;
		r = this;
		if (!a && r.originalPixels == null) return;
		r = this;
		if (a ? r.blendedPixels != null : r.targetPixels != null) {
			int r1 = -1;
			int r2 = -1;
			int r3 = -1;
			int i = index * 256 / 100;
			for (int j = 0; j < r.pixelCount; j++)
			{
				/**
				 * 按比例混合两幅图像的 rgb 值
				 */
				r1 = r.originalPixels[j];
				int s1 = r1 >> 16 & 0xFF;
				int s2 = r1 >> 8 & 0xFF;
				int s3 = r.originalPixels[j] & 0xFF;
				r.blendedPixels[j] = (s1 - ((s1 - (
						r.targetPixels[j] >> 16 & 0xFF)) * i >> 8)  << 16 | 
						s2 - ((s2 - (r.targetPixels[j] >> 8 & 0xFF)) * i >> 8) << 8 | 
						s3 - ((s3 - (r.targetPixels[j] & 0xFF)) * i >> 8) | 
						0xFF000000);
				if (a) {
					return;
				}
			}
			r = this;
			if (a || r.pixelSource != null) {
				r = this;
				r.pixelSource.refresh();
			}
		}
	}

	public void setImages(Image selfImage, Image childImage, Image targetImage) {
		boolean a = abortFlag;
		FadeRenderer r = this;
		
		if (!a && selfImage == null) return;
		r = this;
		if (a ? selfImage != null : childImage != null) {
			r.originalPixels = TourUtils.getPixels(selfImage);
			r.targetPixels = TourUtils.getPixels(childImage);
			r.width = selfImage.getWidth(TourUtils.component);
			r.height = selfImage.getHeight(TourUtils.component);
			r.pixelCount = (r.width * r.height);
			r.blendedPixels = new int[r.width * r.height];
			r.pixelSource = new PixelSource(new Dimension(r.width, r.height), 
					new DirectColorModel(32, 
							16711680, 65280, 255, 0),
							r.blendedPixels);
			r.image = Toolkit.getDefaultToolkit().createImage(r.pixelSource);
		}       
	}
}
