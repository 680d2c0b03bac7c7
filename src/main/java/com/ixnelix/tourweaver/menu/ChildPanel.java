package com.ixnelix.tourweaver.menu;

import java.awt.Image;
import com.ixnelix.tourweaver.popup.InteractivePanel;

/**
 * A page of a FloatingPanel: its name, size, background image and where it is placed
 * (alignment 0..8 on a 3x3 grid of the parent, 0 top left, 4 centre, 8 bottom right).
 */
public class ChildPanel extends InteractivePanel {
	private static final long serialVersionUID = 1L;
	int alignment = 0;
	String imageName;
	Image image;
	ImageButton closeButton;

	public int getAlignment() {
		return alignment;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image, String name) {
		if (name != null && name.equals(imageName))
			this.image = image;
	}

	public void setCloseButton(ImageButton closeButton) {
		this.closeButton = closeButton;
	}

	public void destroy() {
		image = null;
		closeButton = null;
	}
}
