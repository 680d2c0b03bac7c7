/*
 * Lays out the panel's children, each cast to ImagePanel2, either in a single row or in a wrapping
 * grid. It also passes colours, item size, overlay visibility and images on to every item. Layout
 * needs setItemSize and a nonzero itemHeight from the parent class. It also needs setArea, whose
 * rectangle sets the smallest content size.
 */
package com.ixnelix.tourweaver.popup;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;
import com.ixnelix.tourweaver.menu.ImagePanel2;

public class GridPanel extends ItemPanel {

	int itemWidth = 0;
	int panelHeight = 0;
	int spacing = 10;
	boolean expanded = true;
	boolean fitToWidth = true;
	Rectangle area;

	public void doLayout() {
		if (itemHeight == 0 || itemWidth == 0) {
			return;
		}
		// An item's height is its panel height plus a 1-pixel gap plus itemHeight; collapsed items
		// keep only the panel height.
		int rowHeight = panelHeight + 1 + itemHeight;
		if (!expanded) {
			rowHeight -= 1 + itemHeight;
		}
		if (fitToWidth) {
			layoutRow(rowHeight);
		} else {
			layoutGrid(rowHeight);
		}
	}

	private void layoutGrid(int rowHeight) {
		int rows;
		// Example: area width 400, itemWidth 100 and 7 children give (400-10)/110 = 3 columns and
		// (7+2)/3 = 3 rows. The content is 3*100+10*4 = 340 wide, widened to 400, so the gaps
		// become (400-300)/4 = 25. An area too narrow for one item still gets one column.
		int columns = (area.width - 10) / (itemWidth + 10);
		if (columns > 0) {
		} else {
			columns = 1;
		}
		int horizontalGap = spacing;
		rows = (children.size() + columns - 1) / columns;
		int w = columns * itemWidth + spacing * (columns + 1);
		int h = rows * rowHeight + spacing * (rows + 1);
		if (w < area.width) {
			w = area.width;
			horizontalGap = (w - columns * itemWidth) / (columns + 1);
		}
		if (h < area.height) {
			h = area.height;
		}
		setContentSize(w, h);
	
	
		int row;
		int column;
		int index = 0;
		for (Enumeration e = getChildren(); e.hasMoreElements(); ++index) {
			row = index / columns;
			column = index % columns;
			ImagePanel2 item = (ImagePanel2) e.nextElement();
			item.setBounds(horizontalGap + column * (itemWidth + horizontalGap), spacing + row * (rowHeight + spacing), itemWidth, rowHeight);
		}
	}
	
	private void layoutRow(int rowHeight) {
		int w = children.size()  * itemWidth + spacing * (children.size() + 1);
		int h =  rowHeight;
		if (w < area.width) {
			w = area.width;
		}
		if (h < area.height ) {
			h = area.height;
		}
		setContentSize(w, h);
		int index = 0;
		for (Enumeration e = getChildren(); e.hasMoreElements(); ++index) {
			ImagePanel2 item = (ImagePanel2) e.nextElement();
			// Items sit along the top edge, spacing apart, and the content is at least the area's
			// size in each direction.
			item.setBounds(spacing + index * (itemWidth + spacing), 0, itemWidth, rowHeight);
		}
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
	}

	public void setArea(Rectangle r) {
		area = r;
	}

	public void setPalette(Color framebg, Color headerbg, Color headerfg) {
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			((ImagePanel2) e.nextElement()).setColorScheme(framebg, headerbg, headerfg);
		}
	}

	public void setItemSize(int width, int height) {
		panelHeight = height;
		itemWidth = width;
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			((ImagePanel2) e.nextElement()).setPanelSize(width, height);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			((ImagePanel2) e.nextElement()).setShowOverlay(expanded);
		}
	}

	public void setFitToWidth(boolean fitToWidth) {
		this.fitToWidth = fitToWidth;
	}

	public void setImage(Image img, String id) {
		for (Enumeration e = getChildren(); e.hasMoreElements();) {
			((ImagePanel2) e.nextElement()).setImage(img, id);
		}
	}

}
