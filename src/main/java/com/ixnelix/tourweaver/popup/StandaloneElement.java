package com.ixnelix.tourweaver.popup;

import com.ixnelix.tourweaver.menu.ImageButton;

/** A button the main window keeps at its own level instead of moving it into a viewer. */
public class StandaloneElement extends ImageButton {
	private static final long serialVersionUID = 1L;
}
