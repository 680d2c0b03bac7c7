package com.ixnelix.tourweaver.scene;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Encoded image data is decoded and scaled to the target size. */
public class ImageDataTest {
	static final int R = 0xffff0000, G = 0xff00ff00, B = 0xff0000ff, W = 0xffffffff;

	// a 2 x 2 PNG: red, green / blue, white
	static byte[] png() throws Exception {
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, R);
		image.setRGB(1, 0, G);
		image.setRGB(0, 1, B);
		image.setRGB(1, 1, W);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Test
	public void scalingUpFillsANewBufferOfTheTargetSize() throws Exception {
		// source 2 x 2, target 4 x 4
		ImageData data = new ImageData(png(), ImageData.KIND_SCALED, "");
		data.setOffset(2);
		data.setWidth(2);
		data.setHeight(4);
		data.setStride(4);
		assertArrayEquals(new int[] {R, R, G, G, R, R, G, G, B, B, W, W, B, B, W, W}, data.remap(null));
	}
}
