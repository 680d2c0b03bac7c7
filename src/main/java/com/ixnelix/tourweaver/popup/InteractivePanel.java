/*
 * Base container for tour components that carry a popup menu, colours, a layer and a script host.
 * Markup attributes reach it through addAttributes. A panel may hang under a logical owner instead
 * of an AWT parent, and then getParent, refresh and applyCursor follow the owner chain. An owner
 * can forward mouse input through dispatchMouseEvent, which tracks entering and leaving itself.
 * Branches are described for Config.altFlow false.
 */
package com.ixnelix.tourweaver.popup;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.d.TourElement;
import com.ixnelix.tourweaver.menu.MenuHost;
import com.ixnelix.tourweaver.menu.PopupMenu;
import com.ixnelix.tourweaver.parse.TourUtils;

public class InteractivePanel extends Container implements MenuHost,
		TourElement {
	private static final long serialVersionUID = -4074649833261364756L;
	protected Color backgroundColor = null, borderColor;
	PopupMenu popup = null;
	ImagePanel imagePanel = null;
	int layer = 0;
	/**
	 * Last pointer position seen by dispatchMouseEvent; with area it tells entering from leaving.
	 */
	int previousX = 0, previousY = 0;
	int mouseX = 0, mouseY = 0, modifiers = 0, clickCount = 0;
	Rectangle area = new Rectangle();
	ActionController scriptHost;
	/**
	 * Logical parent set by setOwner; when non-null it stands in for the AWT parent in getParent,
	 * refresh and applyCursor.
	 */
	InteractivePanel owner;
	private static String[] attributeNames;

	static {
		// Five attribute names, decoded once at class load; addAttributes matches them by index.
		String[] names = new String[5];
		names[0] = decode("");
		names[1] = decode("");
		names[2] = decode("");
		names[3] = decode("");
		names[4] = decode("");
		attributeNames = names;
	}

	// XOR-decodes an attribute name with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 44;
				break;
			case 1:
				key = 75;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 12;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public InteractivePanel() {
		// With these masks enabled, AWT calls the process methods below even when no listener is
		// registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}

	public void processMouseEvent(MouseEvent evt) {
		if (!Config.altFlow) {
			if (!isEnabled())
				return;
			super.processMouseEvent(evt);
		}
		// With a popup only a press counts. It takes focus, and button 1 hides the popup even if
		// button 3 is also down. Otherwise button 3 opens it at the press point in this panel's
		// coordinates.
		if (popup != null) {
			int flags = evt.getID();
			if (!Config.altFlow) {
				switch (flags) {
				case MouseEvent.MOUSE_PRESSED:
					requestFocus();
					flags = evt.getModifiers();
					break;
				default:
					return;
				}
				// left button hides the popup, right button shows it
				if ((flags & InputEvent.BUTTON1_MASK) != 0) {
					popup.setVisible(false);
					return;
				}
				flags &= InputEvent.BUTTON3_MASK;
			} else {
				flags &= InputEvent.BUTTON1_MASK;
			}
			if (flags != 0)
				popup.showAt(this, evt.getX(), evt.getY());
		}
	}

	protected Component findParentPanel() {
		Component parent = this;
		// Climbs through getParent, which prefers owner, and stops at the first Panel, a Window,
		// or null when the chain runs out.
		while (!(parent instanceof Panel) && !Config.altFlow) {
			if (parent == null || (parent instanceof Window)) {
				return parent;
			}
			parent = parent.getParent();
		}
		return parent;
	}

	protected void applyCursor(Cursor cursor) {
		if (!Config.altFlow) {
			if (owner == null) {
				setCursor(cursor);
				if (!Config.altFlow) {
					return;
				}
			}
		}
		// walk up to the topmost ancestor below a Panel or Window
		Component parent = owner;
		// From owner, climbs to the highest ancestor whose own parent is a Panel or Window, or to
		// the root, and sets the cursor there.
		while (parent.getParent() != null) {
			if (Config.altFlow) {
				parent = parent.getParent();
				break;
			}
			if (parent.getParent() instanceof Panel
					|| parent.getParent() instanceof Window) {
				break;
			}
			parent = parent.getParent();
		}

		parent.setCursor(cursor);
	}

	public static int sharedCount = 0;

	public void processMouseMotionEvent(MouseEvent e) {
		if (!Config.altFlow) {
			if (!isEnabled())
				return;
		}
		super.processMouseMotionEvent(e);
	}

	public void processKeyEvent(KeyEvent e) {
		if (!Config.altFlow) {
			if (!isEnabled())
				return;
		}
		super.processKeyEvent(e);
	}

	public void setBackgroundColor(Color value) {
		this.backgroundColor = value;
	}

	public void setBorderColor(Color value) {
		this.borderColor = value;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void refresh() {
		if (!Config.altFlow) {
			// A root panel paints itself at once through getGraphics. The graphics is disposed in
			// every case, and an exception while painting is dropped. A panel with an owner hands
			// the call up the chain instead.
			if (owner == null) {
				Graphics g = null;
				try {
					g = getGraphics();
					paint(g);
				} catch (Exception ex) {
				} finally {
					if (g != null) {
						g.dispose();
					}
				}
				if (!Config.altFlow) {
					return;
				}
			}
		}
		owner.refresh();
	}

	public Container getParent() {
		if (!Config.altFlow) {
			// Returning owner here makes anything that walks getParent, findParentPanel and
			// applyCursor included, follow the owner chain.
			if (owner != null) {
				return owner;
			}
			return super.getParent();
		}
		return owner;
	}

	public void setImagePanel(ImagePanel imagePanel) {
		this.imagePanel = imagePanel;
	}

	public ImagePanel getImagePanel() {
		return imagePanel;
	}

	public void setPopup(PopupMenu popup) {
		this.popup = popup;
	}

	public PopupMenu getPopup() {
		return popup;
	}

	protected void runScript(String script) {
		if (!Config.altFlow) {
			if (scriptHost == null)
				return;
		}
		scriptHost.inputScript(script);
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getLayer() {
		return layer;
	}

	public void addAttributes(String name, String value) {
		// Tests run in order on indices 1, 0, 4, 3, 2, which set bounds, name, background, border
		// and layer, and the first match returns. Unknown names are ignored. A bounds value that
		// parses to null leaves the bounds unchanged.
		boolean equal = name.equals(attributeNames[1]);
		if (!Config.altFlow) {
			if (equal) {
				Rectangle bounds = TourUtils.parseRectangle(value);
				if (bounds != null) {
					setBounds(bounds);
				}
				if (!Config.altFlow) {
					return;
				}
			}
			equal = name.equals(attributeNames[0]);
		}
		if (!Config.altFlow) {
			if (equal) {
				setName(value);
				if (!Config.altFlow) {
					return;
				}
			}
			equal = name.equals(attributeNames[4]);
		}
		if (!Config.altFlow) {
			if (equal) {
				backgroundColor = TourUtils.parseColor(value);
				if (!Config.altFlow) {
					return;
				}
			}
			equal = name.equals(attributeNames[3]);
		}
		if (!Config.altFlow) {
			if (equal) {
				borderColor = TourUtils.parseColor(value);
				if (!Config.altFlow) {
					return;
				}
			}
			equal = name.equals(attributeNames[2]);
		}
		if (equal) {
			this.layer = TourUtils.parseIntOr(value, 0);
		}
	}

	public void setImage(Image image, String url) {
	}

	public void setScriptHost(ActionController host) {
		this.scriptHost = host;
		if (!Config.altFlow) {
			if (host == null)
				return;
		}
		host.registerComponent(this);
	}

	public void addChild(TourElement element) {
	}

	public void removeChild(TourElement element) {
	}

	public TourElement getChild(String id) {
		return null;
	}

	public Enumeration getChildren() {
		return null;
	}

	public void destroy() {
	}

	public void dispatchMouseEvent(int id, int x, int y, int modifiers,
			int clickCount) {
		// x and y are in the same space as getBounds, the owner's, and the event delivered carries
		// them minus the bounds origin. Releases skip the enter and exit tracking.
		Rectangle bounds = getBounds();
		if (!Config.altFlow) {
			// Example: bounds (10,10,50,20), previous point (0,0) outside the old area, move to
			// (20,15). The first test records (20,15) and makes the move MOUSE_ENTERED. The second
			// finds the point inside and keeps it, and processMouseEvent gets (10,5). A move
			// outside both is dropped, but a drag goes through. Edges count as inside.
			if (id != MouseEvent.MOUSE_RELEASED) {
				// previous position outside the previous bounds: entering or ignored
				if (previousX < area.x || previousX > area.x + area.width
						|| previousY < area.y
						|| previousY > area.y + area.height) {
					previousX = x;
					previousY = y;
					if (x >= bounds.x && x <= bounds.x + bounds.width && y >= bounds.y
							&& y <= bounds.y + bounds.height) {
						id = MouseEvent.MOUSE_ENTERED;
					} else if (id != MouseEvent.MOUSE_DRAGGED) {
						return;
					}
				}
				// previous position inside: leaving when the point is now outside
				if (previousX >= area.x && previousX <= area.x + area.width
						&& previousY >= area.y
						&& previousY <= area.y + area.height) {
					if (x < bounds.x || x > bounds.x + bounds.width || y < bounds.y
							|| y > bounds.y + bounds.height) {
						id = MouseEvent.MOUSE_EXITED;
					}
					previousX = x;
					previousY = y;
				}
			}
			area.setBounds(bounds);
			mouseX = x;
			mouseY = y;
			this.modifiers = modifiers;
			this.clickCount = clickCount;
		}
		MouseEvent me = new MouseEvent(this, id, System.currentTimeMillis(),
				modifiers, x - bounds.x, y - bounds.y, clickCount, false);
		// Moves and drags go to processMouseMotionEvent; presses, releases, enters and exits go to
		// processMouseEvent.
		if (!Config.altFlow) {
			if (me.getID() == MouseEvent.MOUSE_MOVED) {
				processMouseMotionEvent(me);
				return;
			}
			if (me.getID() != MouseEvent.MOUSE_DRAGGED) {
				processMouseEvent(me);
				return;
			}
		} else if (me.getID() != MouseEvent.MOUSE_MOVED) {
			processMouseEvent(me);
		}
		processMouseMotionEvent(me);
	}

	public void setOwner(InteractivePanel owner) {
		this.owner = owner;
	}
}
