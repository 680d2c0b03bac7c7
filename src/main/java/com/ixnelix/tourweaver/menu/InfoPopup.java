package com.ixnelix.tourweaver.menu;

import java.awt.Dimension;
import java.awt.Panel;
import com.ixnelix.tourweaver.popup.ImagePanel;

/** The hover info window: shows the tooltip entry of the component under the mouse. */
public class InfoPopup extends Panel {
	private static final long serialVersionUID = 1L;
	ImagePanel entry;

	public InfoPopup() {
		setLayout(null);
		setVisible(false);
	}

	public void setEntry(ImagePanel entry) {
		if (this.entry == entry)
			return;
		removeAll();
		this.entry = entry;
		if (entry == null)
			return;
		Dimension d = entry.getPreferredSize();
		entry.setBounds(0, 0, d.width, d.height);
		add(entry);
	}
}
