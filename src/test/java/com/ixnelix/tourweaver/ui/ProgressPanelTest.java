/*
 * Checks that progress is clamped to 0..100 and sets the bar width as a share of the bar bounds,
 * and that the loading image stays unset.
 */
package com.ixnelix.tourweaver.ui;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ProgressPanelTest {

	@Test
	public void setProgressClampsAndSizesTheBarFromItsBounds() {
		ProgressPanel panel = new ProgressPanel();
		// A 200-wide bar makes 50 give width 100; 150 is clamped to 100 for the full 200, and -5
		// to 0.
		panel.barBounds = new Rectangle(10, 10, 200, 8);
		panel.setProgress(50);
		assertEquals(100, panel.progressWidth);
		assertEquals("50", panel.getLabel());
		panel.setProgress(150);
		assertEquals(200, panel.progressWidth);
		assertEquals("100", panel.getLabel());
		panel.setProgress(-5);
		assertEquals(0, panel.progressWidth);
		assertEquals("0", panel.getLabel());
	}

	// The edition is the blank constant: the built-in image is looked for (and is absent),
	// and a custom loading image is refused.
	@Test
	public void editionCheckKeepsBuiltInImageAbsentAndRefusesCustomImage() throws Exception {
		ProgressPanel panel = new ProgressPanel();
		assertNull(ProgressPanel.dataBuffer);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// A valid 4 by 4 PNG with an empty second argument; the image field must still be null.
		panel.loadImage(png.toByteArray(), "");
		assertNull(panel.image);
	}
}
