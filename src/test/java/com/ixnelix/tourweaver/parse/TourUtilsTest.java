/*
 * Checks TourUtils helpers: text replacement, number parsing with fallbacks, a near-zero test,
 * URLs resolved against a static base, and reading and cropping image pixels.
 */
package com.ixnelix.tourweaver.parse;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.net.URL;
import org.junit.Test;

public class TourUtilsTest {

	@Test
	public void valuesAndUrls() throws Exception {
		assertEquals("a/b/c", TourUtils.replaceAll("a.b.c", ".", "/"));
		// The parse...Or methods return the fallback when the text is not a number.
		assertEquals(7, TourUtils.parseIntOr("7", 1));
		assertEquals(1, TourUtils.parseIntOr("x", 1));
		assertEquals(2.5, TourUtils.parseDoubleOr("x", 2.5), 0);
		assertEquals(9L, TourUtils.parseLongOr("9", 3L));
		assertTrue(TourUtils.isNearZero(1e-9));
		assertFalse(TourUtils.isNearZero(0.1));
		URL base = new URL("http://host/tour/index.html");
		assertEquals(new URL("http://host/tour/a.zip"), TourUtils.resolveUrl(base, "a.zip"));
		// baseUrl is static and shared, so it is saved and put back in finally for other tests.
		URL old = TourUtils.baseUrl;
		TourUtils.setBaseUrl(base);
		try {
			assertEquals(new URL("http://host/tour/img/p.jpg"), TourUtils.toUrl("img/p.jpg"));
			// An empty path gives null instead of the base URL.
			assertNull(TourUtils.toUrl(""));
		} finally {
			TourUtils.setBaseUrl(old);
		}
	}

	// the search goes on after the inserted replacement, which holds the token
	@Test(timeout = 5000)
	public void replaceAllWithTheTokenInTheReplacement() {
		assertEquals("a..b..c", TourUtils.replaceAll("a.b.c", ".", ".."));
	}

	@Test
	public void pixelsOfACroppedImage() {
		int[] src = new int[4 * 3];
		for (int i = 0; i < src.length; i++) {
			// Each pixel is opaque and carries its own index, so the crop can be checked by index.
			src[i] = 0xff000000 | i;
		}
		Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(4, 3, src, 0, 4));
		TourUtils.waitForImage(image);
		assertArrayEquals(src, TourUtils.getPixels(image));
		Image crop = TourUtils.cropImage(image, 1, 1, 2, 2);
		// A 2 by 2 crop at (1, 1) of the 4-wide image keeps indices 5 and 6 from row 1 and 9 and
		// 10 from row 2.
		assertArrayEquals(new int[] { src[5], src[6], src[9], src[10] }, TourUtils.getPixels(crop));
	}
}
