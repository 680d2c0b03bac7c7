/*
 * Gives the wedge image a red source, then a blue one of the same size and crop, and checks that
 * the second is shown.
 */
package com.ixnelix.tourweaver.scene;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Rectangle;

import org.junit.Test;

import com.ixnelix.tourweaver.parse.TourUtils;

/** The wedge image shows the source last given. */
public class ViewImageTest {
	@Test
	public void aNewSourceOfTheSameSizeIsShown() {
		ViewImage view = new ViewImage();
		Rectangle crop = new Rectangle(0, 0, 10, 10);
		view.setSource(TransitionBlendTest.image(Color.RED), 5, 5, crop, crop, 0);
		view.setView(0, Math.PI / 2);
		view.setSource(TransitionBlendTest.image(Color.BLUE), 5, 5, crop, crop, 0);
		view.setView(0, Math.PI / 2);
		int[] pixels = TourUtils.getPixels(view.getImage());
		// Row 5, columns 9 and 0 of the 10-wide image: both edges show the blue source.
		assertEquals(Color.BLUE.getRGB(), pixels[5 * 10 + 9]);
		assertEquals(Color.BLUE.getRGB(), pixels[5 * 10 + 0]);
	}
}
