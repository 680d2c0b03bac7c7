package com.ixnelix.tourweaver.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.ixnelix.tourweaver.animation.SliceTransition;
import com.ixnelix.tourweaver.parse.TourUtils;

/** The radial and slice transitions blend the old picture into the new one by progress. */
public class TransitionBlendTest {
	static final int RED = Color.RED.getRGB();
	static final int BLUE = Color.BLUE.getRGB();

	static BufferedImage image(Color color) {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				image.setRGB(x, y, color.getRGB());
		return image;
	}

	@Test
	public void radialShowsTheOldPictureInsideAShrinkingCircle() {
		RadialRenderer renderer = new RadialRenderer();
		renderer.setImages(image(Color.RED), image(Color.BLUE), null);
		renderer.blend(50);
		// centre (50, 50); the largest radius 70 shrinks to 35 at 50 %
		int[] pixels = TourUtils.getPixels(renderer.getImage());
		assertEquals(RED, pixels[50 * 100 + 50]);
		assertEquals(RED, pixels[50 * 100 + 84]);
		assertEquals(BLUE, pixels[50 * 100 + 86]);
		assertEquals(BLUE, pixels[0]);
	}

	@Test
	public void sliceGrowsTenSlicesOfTheNewPicture() {
		SliceTransition renderer = new SliceTransition();
		BufferedImage full = image(Color.BLACK);
		renderer.setImages(image(Color.RED), image(Color.BLUE), full);
		renderer.blend(50);
		// each slice 10 wide shows the new picture 5 wide in its middle
		assertSame(full, renderer.getImage());
		assertEquals(RED, full.getRGB(1, 50));
		assertEquals(BLUE, full.getRGB(4, 50));
		assertEquals(RED, full.getRGB(8, 50));
		assertEquals(BLUE, full.getRGB(94, 50));
	}
}
