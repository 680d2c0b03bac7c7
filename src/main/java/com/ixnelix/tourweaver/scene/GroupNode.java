package com.ixnelix.tourweaver.scene;

import java.awt.Image;

/** A panorama node of the scene graph: its image and the hotspots placed on it. */
public class GroupNode extends SceneNode {
	Image image;
	boolean refresh = false;
	boolean forward = true;
	double length = 0.0;

	public GroupNode(String name, Image image) {
		setName(name);
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	// whether a view attached to it must refresh what follows it
	public boolean needsRefresh() {
		return refresh;
	}

	// false when the panorama faces backward, its view angles turned by 180
	public boolean isForward() {
		return forward;
	}

	// the panorama's own pan speed; its sign picks the direction of a full turn
	public double getLength() {
		return length;
	}
}
