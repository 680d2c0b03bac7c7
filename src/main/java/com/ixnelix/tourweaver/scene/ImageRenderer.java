/*
 * Contract shared by scene renderers: draw a node into an element, expose the resulting image,
 * report which nodes they handle, chain to a delegate, and reset cached state.
 */
package com.ixnelix.tourweaver.scene;

import java.awt.Image;

public interface ImageRenderer {
	void render(Node node, Element element);

	Image getImage();

	boolean accepts(Node node);

	boolean supports(Node node);

	void setDelegate(ImageRenderer imageRenderer);

	ImageRenderer getDelegate();

	void update();
}
