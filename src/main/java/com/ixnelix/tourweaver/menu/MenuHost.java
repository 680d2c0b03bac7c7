/*
 * Contract for a component that holds an image panel and a popup menu, can refresh, takes an
 * action controller and can be destroyed.
 */
package com.ixnelix.tourweaver.menu;

import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.popup.ImagePanel;

public interface MenuHost
{
	void setImagePanel(ImagePanel ent);

	ImagePanel getImagePanel();

	void setPopup(PopupMenu menu);

	PopupMenu getPopup();

	void refresh();

	void setScriptHost(ActionController context);

	void destroy();
}
