package com.ixnelix.tourweaver.popup;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.ixnelix.tourweaver.menu.ViewHotspot;
import com.ixnelix.tourweaver.parse.TourUtils;

/** The map viewer's wedge follows the panorama viewer's pan and field of view. */
public class SecondaryViewerTest {
	static final int GREY = 0xff646464;
	static final int BRIGHT = 0xffb1b1b1;

	@Test
	public void wedgeFollowsThePanoramaView() {
		BufferedImage map = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				map.setRGB(x, y, GREY);
		ViewHotspot hotspot = new ViewHotspot();
		hotspot.setLocation(50, 50);
		hotspot.setImageBounds(new Rectangle(0, 0, 100, 100));
		hotspot.setPriority(128);
		hotspot.setAngle(Math.PI / 2);
		SceneViewer panorama = new SceneViewer();
		SecondaryViewer viewer = new SecondaryViewer();
		viewer.showMap("map", map, hotspot);
		viewer.followViewer(panorama);

		// pan 0 looks up the map, a quarter turn wide
		panorama.getContext().setPosition(0, 0, Math.PI / 2);
		panorama.nextFrame();
		viewer.nextFrame();
		int[] pixels = TourUtils.getPixels(viewer.getWedgeImage());
		assertEquals(BRIGHT, pixels[10 * 100 + 50]);
		assertEquals(GREY, pixels[90 * 100 + 50]);
		assertEquals(GREY, pixels[50 * 100 + 90]);
		// the left edge ends at the top left corner, the right edge at the top right one
		assertEquals(new Point(1, 0), hotspot.getMinPoint());
		assertEquals(new Point(99, 2), hotspot.getMaxPoint());

		// a quarter turn right: the wedge looks right
		panorama.getContext().setPosition(Math.PI / 2, 0, Math.PI / 2);
		panorama.nextFrame();
		viewer.nextFrame();
		pixels = TourUtils.getPixels(viewer.getWedgeImage());
		assertEquals(BRIGHT, pixels[50 * 100 + 90]);
		assertEquals(GREY, pixels[10 * 100 + 50]);
		assertEquals(new Point(99, 2), hotspot.getMinPoint());
		assertEquals(new Point(99, 99), hotspot.getMaxPoint());
	}
}
