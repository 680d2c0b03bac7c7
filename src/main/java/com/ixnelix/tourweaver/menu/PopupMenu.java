/*
 * Builds a menu that is itself a ToggleButton whose children are the row widgets. A submenu is
 * added as its label widget, and the parents table maps that label back to the submenu. updateSize
 * and doLayout keep the inherited size equal to the widest row plus padding. A menu is shown by
 * putting it in a private Panel that is added to a target container at index 0. showAt places a
 * top-level menu at a point, and showPopup places a submenu next to its label. Hovering a row
 * opens or closes submenus, and releasing on a row hides the top menu.
 */
package com.ixnelix.tourweaver.menu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import com.ixnelix.tourweaver.ui.ToggleButton;

/**
 * This class implements a popup menu
 */
public class PopupMenu extends ToggleButton implements MouseListener
{
	/**
	 * Menu whose rows are ToggleButtons stacked top to bottom. A submenu row is its label widget, and
	 * hovering that label opens the submenu beside it.
	 */
	private static final long serialVersionUID = 6648789129092955548L;
	private ToggleButton label;
	private PopupMenu activeMenu;
	/**
	 * Maps each submenu's label widget to its submenu.
	 */
	private Hashtable parents = new Hashtable();
	/**
	 * The widest row seen so far; it only grows, so removing items never narrows the menu.
	 */
	private int maxWidth = 0;

	int padX = 2, padY = 2;
	Panel popupPanel = null;

	public PopupMenu(String name)
	{
		setLayout(null);
		padX = 2;
		padY = 2;
		label = new ToggleButton(name, true);
	}

	public ToggleButton getLabel()
	{
		return label;
	}

	private void showPopup()
	{
		int X, Y;

		// Places the submenu just right of its row: the parent menu panel's x plus the label's x
		// and width.
		X = label.getParent().getParent().getLocation().x
				+ label.getLocation().x + label.getPreferredSize().width;
		Y = label.getParent().getParent().getLocation().y + label.getLocation().y;

		Container container = label.getParent().getParent().getParent();
		Dimension size = container.getSize();

		// keep the submenu inside the container
		if (X + this.size.width > size.width)
			X -= this.size.width + label.getPreferredSize().width;

		// Shifts up so the submenu's bottom lines up with the bottom of its row.
		if (Y + this.size.height > size.height)
			Y -= this.size.height - label.getPreferredSize().height;

		if (popupPanel == null)
		{
			popupPanel = new Panel();
			popupPanel.setLayout(null);
			popupPanel.add(this, 0);
		}
		container.add(popupPanel, 0);
		this.setBounds(0, 0, this.size.width, this.size.height);

		popupPanel.setBounds(X, Y, this.size.width, this.size.height);

		// With no rows the panel has already been added and sized but stays hidden.
		if (this.getComponentCount() == 0)
			return;

		popupPanel.setVisible(true);
	}

	public void removeItem(String name)
	{
		ToggleButton w = findItem(name);
		removeItem(w);
	}

	/**
	 * Matches row text case-insensitively and returns the first match, or null if none matches.
	 */
	public ToggleButton findItem(String label)
	{
		label = label.toLowerCase();

		for (int x = 0; x < this.getComponentCount(); x++)
		{
			if (((ToggleButton) this.getComponent(x)).getText() != null)
				if (((ToggleButton) this.getComponent(x)).getText().toLowerCase()
						.equals(label))
					return (ToggleButton) this.getComponent(x);
		}
		return null;
	}

	public void addItem(ToggleButton item, int index)
	{
		boolean isAdvanced = item instanceof PopupMenu;

		// The submenu itself is never added as a child; its label becomes the row.
		if (isAdvanced)
		{
			ToggleButton tempWidget = ((PopupMenu) item).getLabel();
			parents.put(tempWidget, item);
			item = tempWidget;
		}

		boolean isSeparator = item instanceof Separator;

		if (!isSeparator)
			item.addMouseListener(this); // we shouldn't listen to mouse on the
											// separator.

		add(item, index);

		if (this.maxWidth < item.getPreferredSize().width)
			maxWidth = item.getPreferredSize().width;

		updateSize();
		doLayout();
	}

	// Widens the menu to at least the given width.
	public void setMinWidth(int width)
	{
		if (this.maxWidth >= width)
			return;

		maxWidth = width;
		updateSize();
		doLayout();
	}

	// Checks the checkable item whose value matches and unchecks the others.
	public void checkItem(String value)
	{
		// A null value leaves every item as it is; otherwise only selectable items with an equal
		// action command end up selected.
		if (value == null)
			return;

		int count = getComponentCount();
		for (int x = 0; x < count; x++)
		{
			ToggleButton widget = (ToggleButton) getComponent(x);
			if (widget.isSelectable())
			{
				String itemValue = widget.getActionCommand();
				if (itemValue == null)
					widget.setSelected(false);
				else if (itemValue.equals(value))
					widget.setSelected(true);
				else
					widget.setSelected(false);
			}
		}
	}

	public void addItem(ToggleButton item)
	{
		addItem(item, getComponentCount());
	}

	public void removeItem(ToggleButton item)
	{
		remove(item);
		updateSize();
		doLayout();
	}

	// ///////////////////////////////////////////////////////////////////
	// Methods for MouseListener
	// ///////////////////////////////////////////////////////////////////
	public void mouseEntered(MouseEvent e)
	{

		// Any open submenu closes whenever the pointer enters a row.
		if (activeMenu != null)
		{
			activeMenu.hide();
		}

		ToggleButton widget = (ToggleButton) e.getSource();

		// Only momentary widgets are treated as submenu labels here.
		if (!widget.isMomentary())
			return;

		activeMenu = (PopupMenu) parents.get(widget);
		activeMenu.showPopup();

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void mousePressed(MouseEvent e)
	{

	}

	public void mouseReleased(MouseEvent e)
	{
		// we should hide while the mouse is released
		try
		{

			// The menu's grandparent is the container it was shown in; the host kinds are tried in
			// turn, and a ClassCastException from the last one goes to the caller.
			MenuHost host = (MenuHost) getParent().getParent();
			host.getPopup().hide();
		} catch (ClassCastException ccex)
		{
			try
			{
				ImageWindow window = (ImageWindow) getParent().getParent();
				window.getController().hide();
			} catch (ClassCastException ccex1)
			{
				ToolBarHolder holder = (ToolBarHolder) getParent().getParent();
				holder.getMenu().hide();
			}
		}

	}

	public void mouseClicked(MouseEvent e)
	{

	}

	// ///////////////////////////////////////////////////////////////////
	private void updateSize()
	{
		int height = 0;
		ToggleButton widget;
		Dimension size;
		// Height is the sum of row heights plus top and bottom padding; e.g. two rows of 20 with
		// maxWidth 100 give 104 by 44.
		for (int x = 0; x < getComponentCount(); x++)
		{
			widget = (ToggleButton) getComponent(x);
			size = widget.getPreferredSize();
			size.width = maxWidth;
			height += size.height;
		}
		height += padY * 2;
		this.size.setSize(maxWidth + padX * 2, height);
	}

	public void doLayout()
	{
		// Rows start at (padX, padY), each this.size.width - padX wide. For example, a width of 104
		// gives rows 102 wide at x = 2.
		int x = padX, y = padY;

		for (int i = 0; i < getComponentCount(); i++)
		{
			ToggleButton widget = (ToggleButton) getComponent(i);
			widget.setBounds(x, y, this.size.width - padX, widget
					.getPreferredSize().height);
			y += widget.getPreferredSize().height;
		}
		super.doLayout();
	}

	public void onMouseMoved(MouseEvent e)
	{

	}

	public void paintOverlay(Graphics graphics)
	{
		// Draws a two-pixel bevel, with the top and left edges in the normal and light colors and
		// the bottom and right edges in the muted and dark colors.
		graphics.setColor(normalColor);
		graphics.drawLine(0, 0, this.size.width, 0);
		graphics.drawLine(0, 0, 0, this.size.height);

		graphics.setColor(lightColor);
		graphics.drawLine(0, 1, this.size.width, 1);
		graphics.drawLine(1, 0, 1, this.size.height);

		graphics.setColor(mutedColor);
		graphics.drawLine(0, (this.size.height - 2), this.size.width,
				(this.size.height - 2));
		graphics.drawLine((this.size.width - 2), this.size.height,
				(this.size.width - 2), 0);

		graphics.setColor(darkColor);
		graphics.drawLine(0, (this.size.height - 1), this.size.width,
				(this.size.height - 1));
		graphics.drawLine((this.size.width - 1), this.size.height,
				(this.size.width - 1), 0);
	}

	public void paintContent(Graphics graphics)
	{

	}

	public void setBounds(int x, int y, int w, int h)
	{

		// Both show paths call setBounds, so showing or moving a menu also closes its open
		// submenu.
		if (activeMenu != null)
		{
			activeMenu.hide();
		}
		super.setBounds(x, y, w, h);
	}

	public void hide()
	{
		// Hides this menu and then its chain of open submenus in turn.
		if (popupPanel != null)
			popupPanel.setVisible(false);
		if (activeMenu == null)
			return;

		activeMenu.hide();
	}

	public void showAt(Container container, int x, int y)
	{
		int X, Y;
		Dimension size = container.getSize();

		X = x;
		Y = y;
		// keep the menu inside the container
		if (X + this.size.width >= size.width)
			X = X - this.size.width;
		if (Y + this.size.height >= size.height)
			Y = Y - this.size.height;

		if (popupPanel == null)
		{
			popupPanel = new Panel();
			popupPanel.setLayout(null);
			popupPanel.add(this);
		}
		this.setBounds(0, 0, this.size.width, this.size.height);
		// Adding the panel again moves it to index 0, which brings it to the front each time the
		// menu is shown.
		container.add(popupPanel, 0);
		this.popupPanel.setBounds(X, Y, this.size.width, this.size.height);

		popupPanel.setVisible(true);
	}

}
