/*
 * Shows a red map source for one frame and detaches it, then shows a blue panorama node and checks
 * that the scene's picture turned blue.
 */
package com.ixnelix.tourweaver.scene;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Frame;

import org.junit.Test;

import com.ixnelix.tourweaver.parse.TourUtils;

/** A viewer picks the renderer that fits the node it shows. */
public class ImageCacheTest {
	@Test
	public void aPanoramaShownAfterAMapIsRendered() {
		Frame frame = new Frame();
		// A null layout lets the scene keep the 40 by 20 bounds set below.
		frame.setLayout(null);
		Scene scene = new Scene();
		scene.setBounds(0, 0, 40, 20);
		frame.add(scene);
		frame.addNotify();
		try {
			ImageSource map = new ImageSource("map", TransitionBlendTest.image(Color.RED));
			map.attach(scene.getContext());
			scene.updateRenderable(null, map, 2);
			scene.nextFrame();
			map.detach(scene.getContext());
			GroupNode panorama = new GroupNode("panorama", TransitionBlendTest.image(Color.BLUE));
			panorama.attach(scene.getContext());
			scene.updateRenderable(null, panorama, 1);
			scene.nextFrame();
			// Index 10 * 40 + 20 is row 10, column 20: the centre of the 40 by 20 picture.
			assertEquals(Color.BLUE.getRGB(), TourUtils.getPixels(scene.getPicture())[10 * 40 + 20]);
		} finally {
			frame.dispose();
		}
	}
}
