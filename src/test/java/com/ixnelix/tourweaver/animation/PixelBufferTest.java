package com.ixnelix.tourweaver.animation;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Encoded image data is decoded whole and resampled to the buffer's size. */
public class PixelBufferTest {
	static final int R = 0xffff0000, G = 0xff00ff00, B = 0xff0000ff, W = 0xffffffff;

	@Test
	public void aLargerSourceIsResampledWhole() throws Exception {
		// 4 x 4: red, green / blue, white quarters
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 4; y++)
				image.setRGB(x, y, y < 2 ? (x < 2 ? R : G) : (x < 2 ? B : W));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		// target 2 x 2, source 4 x 4
		PixelBuffer buffer = new PixelBuffer(out.toByteArray(), PixelBuffer.TYPE_BYTES, "");
		buffer.setOffset(2);
		buffer.setWidth(2);
		buffer.setHeight(4);
		buffer.setStride(4);
		assertArrayEquals(new int[] {R, G, B, W}, buffer.remap(null));
	}
}
