package com.ixnelix.tourweaver.menu;

import java.awt.Panel;

/** A toolbar's container that holds the toolbar's popup menu. */
public class ToolBarHolder extends Panel {
	private static final long serialVersionUID = 1L;
	PopupMenu menu;

	public PopupMenu getMenu() {
		return menu;
	}
}
