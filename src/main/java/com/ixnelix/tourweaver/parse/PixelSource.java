package com.ixnelix.tourweaver.parse;

import java.awt.Dimension;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/** An animated image source over a pixel array; refresh() sends the array's current pixels to its images. */
public class PixelSource extends MemoryImageSource {

	public PixelSource(Dimension size, DirectColorModel model, int[] pixels) {
		super(size.width, size.height, model, pixels, 0, size.width);
		setAnimated(true);
	}

	public void refresh() {
		newPixels();
	}
}
