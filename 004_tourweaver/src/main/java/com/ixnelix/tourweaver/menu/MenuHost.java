package com.ixnelix.tourweaver.menu;

import com.ixnelix.tourweaver.Controller;

/**
 * Container holding a popup menu. PopupMenu.mouseReleased looks for it two levels above the menu.
 */
public interface MenuHost
{
	void setEntry(Handler ent);

	Handler getEntry();

	void setMenu(PopupMenu menu);

	PopupMenu getMenu();

	void close();

	void setTourContext(Controller context);

	void destroy();
}
