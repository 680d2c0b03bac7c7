/*
 * Shows a hover popup and opens context menus for components registered with it. The mouse
 * handlers run on the AWT event thread and only record state: the entry time, the pointer position
 * and the panel to show. A background thread started in the constructor polls that state every 100
 * ms and shows or hides the single reused InfoPopup. On press, the handler walks up from the
 * source to find the owning menu and shows it at the pointer, converted into that container's
 * coordinates. Calling stop or shutdown ends the polling thread.
 */
package com.ixnelix.tourweaver.menu;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import com.ixnelix.tourweaver.popup.ImagePanel;
import com.ixnelix.tourweaver.popup.InteractivePanel;
import com.ixnelix.tourweaver.popup.TourPanel;
import com.ixnelix.tourweaver.ui.ToggleButton;

/**
 * Shows an info popup for a InteractivePanel source after a hover delay and hides it later. Also opens
 * context menus on press.
 */
public class HoverController implements MouseListener, MouseMotionListener,
		Runnable
{
	/**
	 * The container found by walking up from the hot spot; the popup is added to it so its
	 * coordinates match hotX/hotY.
	 */
	private Container host;
	private InteractivePanel hotSpot;
	private Thread thread;

	/**
	 * popupX/popupY hold the pointer position in host coordinates, set on enter and on moves over
	 * the same source, and read by the polling thread when it shows the popup.
	 */
	int popupX = 0, popupY = 0;
	int showDelay = 500, hideDelay = 4000; // let's show in 0.5 seconds.
	long lastEnter = 0;
	int offsetX = 0, offsetY = 16;

	InfoPopup popup = new InfoPopup();
	Dimension popupSize;
	ImagePanel entry;

	int hotX, hotY;
	boolean hovering = false, popupShown = false, enabled = true;

	// the following is for menu to update...

	int mouseX = 0, mouseY = 0;
	Component lastSource = null;
	Container menuContainer;

	public void stop()
	{
		// Clearing the field makes the loop in run exit on its next check, and the interrupt cuts
		// short a sleep in progress.
		thread.interrupt();
		thread = null;
	}

	public HoverController()
	{
		thread = new Thread(this);
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	synchronized void reset()
	{
	}

	public void run()
	{
		Thread current;
		// Reads the field each pass, so once stop or shutdown sets it to null the loop ends.
		while ((current = thread) != null)
		{
			if (current.isInterrupted())
				return;
			if (hovering && entry != null)
			{

				// Shows the popup once, in the window from showDelay to showDelay + hideDelay ms
				// after entry; with 500 and 4000, an entry at time t shows between t+500 and
				// t+4500.
				if (System.currentTimeMillis() - lastEnter >= showDelay
						&& System.currentTimeMillis() - lastEnter <= showDelay
								+ hideDelay
						&& popupShown == false)
				{
					popup.setEntry(entry);
					popup.setBounds(popupX + offsetX, popupY + offsetY,
							popupSize.width, popupSize.height);
					popup.repaint();
					popup.setVisible(true);
					popupShown = true;
				}

				// Hides it once hideDelay ms have passed since it was due, and clears hovering so
				// it is not shown again until the next enter.
				if (System.currentTimeMillis() - lastEnter - showDelay >= hideDelay)
				{
					if (popupShown == true)
					{
						popup.setVisible(false);
						popupShown = false;
						hovering = false;
					}
				}
			}
			try
			{
				// Sets the polling step, so the popup may appear up to about 100 ms after the
				// delay.
				Thread.sleep(100l);
			} catch (InterruptedException ie)
			{
				// keep polling until the thread is cleared
			}
		}
	}

	/**
	 * Registers a menu host. This class will get the location where the mouse
	 * event occured and get the popupmenu to work on.
	 */
	public void register(MenuHost host)
	{
		if (!(host instanceof Component))
			return;
		Component component = (Component) host;
		// Removing first keeps repeated registration of the same host from adding duplicate
		// listeners.
		component.removeMouseListener(this);
		component.addMouseListener(this);
		component.removeMouseMotionListener(this);
		component.addMouseMotionListener(this);
	}

	private void updateHotSpot(MouseEvent e)
	{
		if (!(e.getSource() instanceof InteractivePanel))
			return;

		// Offsets restart at zero because they are summed again from the hot spot on every enter.
		this.hotX = this.hotY = 0;
		this.hotSpot = (InteractivePanel) e.getSource();
		this.entry = hotSpot.getImagePanel();

		if (entry == null)
			return;
		this.popupSize = entry.getPreferredSize();

		// walk up to the root container, summing the offsets
		host = hotSpot;
		while (host != null
				&& !(host instanceof Frame || host instanceof Applet))
		{
			// A Dialog stops the walk before its own offset is added, while a Window below stops
			// it after.
			if (host instanceof Dialog)
				break;
			hotX += host.getBounds().x;
			hotY += host.getBounds().y;
			if (host instanceof PopupMenu)
			{
				this.hovering = false;
				break;
			}
			if (host instanceof Window)
				break;

			host = host.getParent();
		}

		if (host == null)
			return;

		// we add popup on host
		Component comp = host.getComponent(0);
		// Index 0 is the front of the AWT stacking order, so the popup draws above the host's
		// other children.
		if (comp != popup)
			host.add(popup, 0);
	}

	/**
	 * Returns null when no TourPanel, ImageWindow or ToolBarHolder is found, and menuContainer is
	 * then left unchanged.
	 */
	private PopupMenu findMenu(MouseEvent e)
	{
		PopupMenu menu = null;
		Component component = (Component) e.getSource();
		Component parent = component;

		// Adds the offsets of each ancestor below the first TourPanel, ImageWindow or
		// ToolBarHolder, so mouseX/mouseY end in that container's coordinates.
		mouseX = e.getX();
		mouseY = e.getY();
		while (parent != null)
		{
			if (parent instanceof TourPanel)
			{
				menu = ((TourPanel) parent).getPopup();
				this.menuContainer = (Container) parent;
				break;
			} else if (parent instanceof ImageWindow)
			{
				menu = ((ImageWindow) parent).getController();
				this.menuContainer = (Container) parent;
				break;
			} else if (parent instanceof ToolBarHolder)
			{
				menu = ((ToolBarHolder) parent).getMenu();
				this.menuContainer = (Container) parent;
				break;
			} else
			{
				mouseX += parent.getBounds().x;
				mouseY += parent.getBounds().y;
			}
			parent = parent.getParent();
		}
		return menu;
	}

	public synchronized void mouseEntered(MouseEvent e)
	{
		lastSource = (Component) e.getSource();
		this.lastEnter = System.currentTimeMillis();
		updateHotSpot(e);
		this.popupX = hotX + e.getX();
		this.popupY = hotY + e.getY();
		this.hovering = true;
	}

	public synchronized void mouseExited(MouseEvent e)
	{
		this.popup.setVisible(false);
		this.popupShown = false;
		this.hovering = false;
	}

	public void mousePressed(MouseEvent e)
	{
		this.popup.setVisible(false);
		this.popupShown = false;
		this.hovering = false;

		if (e.getSource() instanceof ToggleButton)
			return;

		// Also sets mouseX, mouseY and menuContainer, which the branches below use.
		PopupMenu pMenu = this.findMenu(e);

		if (pMenu != null)
		{
			int modifiers = e.getModifiers();
			if (modifiers == 26 || modifiers == 8)
			{
				pMenu.hide();
				pMenu.showAt(menuContainer, mouseX, mouseY);
				pMenu.repaint();
			} else if ((modifiers & InputEvent.BUTTON1_MASK) != 0)
				pMenu.hide();
			else if ((modifiers & InputEvent.BUTTON3_MASK) != 0)
			{
				pMenu.hide();
				pMenu.showAt(menuContainer, mouseX, mouseY);
				pMenu.repaint();
			}
			this.menuContainer.repaint();
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		this.popup.setVisible(false);
		this.popupShown = false;
		this.hovering = false;
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
		// Only moves over the component last entered update the position, so a popup that is still
		// pending follows the pointer.
		if (e.getSource() == lastSource)
		{
			this.popupX = hotX + e.getX();
			this.popupY = hotY + e.getY();
		}

	}

	public void mouseDragged(MouseEvent e)
	{
	}

	public void shutdown()
	{
		thread.interrupt();
		thread = null;
	}
}
