/*
 * Checks the flat image view on a 400 by 200 picture shown in a 100 by 50 output: the zoom, x and
 * y clamps, then the rendered crop and the crop x it reports.
 */
package com.ixnelix.tourweaver.render;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The flat image view: its limits, its clamps and the crop it renders. */
public class ImageViewTest {

	@Test
	public void clampsKeepTheViewInsideTheImageAndRenderDrawsTheCrop() {
		Frame frame = new Frame();
		frame.addNotify();
		try {
			int[] pixels = new int[400 * 200];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = 0xff000000 | (i % 400 < 300 ? 0xff0000 : 0x0000ff);
			ImageView view = new ImageView();
			view.setViewport(400, 200, 0, 0, 0, 0, 400, 40, 0, 0, 0, 100, 200, false, 100, 50, frame);
			view.copyPixels(pixels, 0, 0, 400, 200);
			assertEquals(400, view.clampZoom(1000), 0);
			assertEquals(40, view.clampZoom(5), 0);
			assertEquals(100, view.clampZoom(100), 0);
			// With a crop 100 by 50, its centre stays half a crop from each edge: x in 50..350 and
			// y in 25..175.
			assertEquals(350, view.clampX(1000), 0);
			assertEquals(50, view.clampX(-5), 0);
			assertEquals(175, view.clampY(1000), 0);
			assertEquals(25, view.clampY(-5), 0);
			// a crop 100 wide around x 300: its left half red, its right half blue
			view.clampX(300);
			view.clampY(100);
			BufferedImage out = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
			Image rendered = view.render(frame, false);
			out.getGraphics().drawImage(rendered, 0, 0, null);
			assertEquals(0xffff0000, out.getRGB(40, 25));
			assertEquals(0xff0000ff, out.getRGB(60, 25));
			assertEquals(300, view.getCropX(), 0);
		} finally {
			frame.dispose();
		}
	}
}
