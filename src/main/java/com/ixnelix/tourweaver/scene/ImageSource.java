package com.ixnelix.tourweaver.scene;

import java.awt.Image;
import java.util.Enumeration;

import com.ixnelix.tourweaver.menu.ViewHotspot;

/** A flat image node (a map) with its hotspots, one of them the view hotspot that shows the view. */
public class ImageSource extends SceneNode {
	Image image;
	boolean dirty = false;

	public ImageSource(String name, Image image) {
		setName(name);
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public Image getSourceImage() {
		return image;
	}

	public Enumeration enumerateHotspots() {
		return getComponents();
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	// the first view hotspot placed on the image
	public Hotspot getHotspot() {
		for (Enumeration e = getComponents(); e.hasMoreElements();) {
			Hotspot hotspot = (Hotspot)e.nextElement();
			if (hotspot instanceof ViewHotspot)
				return hotspot;
		}
		return null;
	}
}
