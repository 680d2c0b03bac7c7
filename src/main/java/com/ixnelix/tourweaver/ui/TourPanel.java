/*
 * Holds a tour's on-screen elements in a null-layout AWT panel and paints them double-buffered,
 * with an optional background image centred. addChild registers each element, places it by layer
 * through the overridden add, and remembers the overlay, scene viewer and secondary viewer it
 * meets. relayout, to be called once the viewers are added, moves each image button lying over a
 * viewer into that viewer and wraps each viewer in a panel of its own. setImage keeps an image
 * only when its url equals the name given through addAttributes, then hands it to every registered
 * child. A mouse press needs a registry from setScriptHost first, since it calls removeListbox on
 * it.
 */
package com.ixnelix.tourweaver.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.constants.ByteArrays;
import com.ixnelix.tourweaver.d.TourElement;
import com.ixnelix.tourweaver.menu.FloatingPanel;
import com.ixnelix.tourweaver.menu.ImageButton;
import com.ixnelix.tourweaver.menu.MenuHost;
import com.ixnelix.tourweaver.menu.PopupMenu;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.popup.ImageOverlay;
import com.ixnelix.tourweaver.popup.ImagePanel;
import com.ixnelix.tourweaver.popup.InteractivePanel;
import com.ixnelix.tourweaver.popup.SceneViewer;
import com.ixnelix.tourweaver.popup.SecondaryViewer;
import com.ixnelix.tourweaver.popup.StandaloneElement;

public class TourPanel extends Panel implements MenuHost,TourElement{
	/**
	 * Filled once by the static block: entry 0 is the message logged when relayout finds no scene
	 * viewer; entries 1 to 3 are the attribute names addAttributes matches for the component name,
	 * background colour and image name.
	 */
	private static String[] strings;

	static {
		String[] decoded = new String[4];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		strings = decoded;
	}

	private static final  long serialVersionUID = 1L;
	Image image = null;
	/**
	 * Only an image whose url equals this name is kept by setImage; its cached size centres it in
	 * paint and setImage.
	 */
	String imageName = "";
	int imageWidth = 0;
	int imageHeight = 0;
	PopupMenu popup;
	ImageOverlay overlay;

	/**
	 * Offscreen buffer, rebuilt by paint whenever the panel's size changes and released by
	 * destroy.
	 */
	Image offscreenImage = null;
	Graphics offscreenGraphics = null;
	/**
	 * Highest layer among the viewers relayout has wrapped so far; starting at -1 lets the first
	 * viewer with a layer of 0 or more go to index 1.
	 */
	int maxLayer = -1;
	/**
	 * Children registered through addChild, in order of addition; relayout moves buttons out of
	 * the panel but leaves them in this list, so setImage still reaches them.
	 */
	java.util.Vector registeredItems = new java.util.Vector();
	ActionController componentRegistry;
	SceneViewer mainView;
	/**
	 * Captured when the viewer is added; relayout reads auxBounds as it was then, but asks the
	 * scene viewer for its current bounds.
	 */
	Rectangle mainBounds;
	SecondaryViewer auxView;
	Rectangle auxBounds;
	public static byte[] primaryTable = ByteArrays.second;
	public static byte[] secondaryTable = ByteArrays.first;

	// XOR-decodes an obfuscated string constant with a rotating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Each character is XORed with the key for its position modulo 5; for example, i = 7 gives
		// 7 % 5 = 2 and key 15.
		for (int i = 0; i < chars.length; ++i) {
			int key;
			switch (i % 5) {
			case 0:
				key = 30;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 124;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public void repaint() {
		// The viewers get their own repaint because, after relayout, they sit inside wrapper
		// panels.
		super.repaint();
		if (mainView != null) {
			mainView.repaint();
		}
		if (auxView != null) {
			auxView.repaint();
		}
	}

	public TourPanel() {
		this.setLayout(null);
		// Turned on so processMouseEvent runs even when no mouse listener is attached.
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void relayout() {
		Component components[] = this.getComponents();
		if (mainView == null) {
			Log.log(this, strings[0]);
			return;
		}
		Rectangle mcBounds = mainView.getBounds();
		for (int i = 0; i < components.length; ++i) {
			// A button placed over the scene viewer is moved into it, in the viewer's coordinates:
			// a button at (150,80) over a viewer at (100,50) becomes (50,30). The scene viewer is
			// tested first, so a button over both viewers goes to it.
			if (components[i] instanceof ImageButton
					&& !(components[i] instanceof StandaloneElement)) {
				Rectangle b = components[i].getBounds();
				if (mcBounds.intersects(b)) {
					components[i].setBounds(b.x - mcBounds.x, b.y - mcBounds.y,
							b.width, b.height);
					mainView.addChild((TourElement) components[i]);
					this.remove(components[i]);
				} else
					if (auxBounds != null) {
						if (auxBounds.intersects(b)) {
							components[i].setBounds(b.x - auxBounds.x, b.y
									- auxBounds.y, b.width, b.height);
							// The button must also be an InteractivePanel, or the cast throws
							// ClassCastException.
							auxView.addPanel((InteractivePanel) components[i]);
							this.remove(components[i]);
						}
					}
			} else
				if (components[i] instanceof SceneViewer
						|| components[i] instanceof SecondaryViewer) {
					Rectangle b = components[i].getBounds();
					// The wrapper takes over the viewer's bounds and the viewer moves to (0,0)
					// inside it, so its screen position does not change.
					Panel wp = new Panel();
					wp.setLayout(null);
					wp.setBounds(b);
					components[i].setBounds(0, 0, b.width, b.height);
					wp.add(components[i]);
					InteractivePanel tp = (InteractivePanel) components[i];
					// Index 0 is drawn on top in AWT, so a viewer with a new highest layer goes to
					// index 1 and the others to index 2, each capped at the component count.
					// super.add skips this class's layer sorting.
					if (tp.getLayer() > this.maxLayer) {
						super.add(wp, Math.min(1, getComponentCount()));

						maxLayer = tp.getLayer();
					} else {
						super.add(wp, Math.min(2, getComponentCount()));
					}

				} else
					if (components[i] instanceof FloatingPanel) {
						// Floating panels are moved to the front.
						super.add(components[i], 0);
					}
		}
	}

	public ImagePanel getImagePanel() {
		return null;
	}

	public void setImagePanel(ImagePanel tooltip) {
	}

	public void processKeyEvent(KeyEvent ke) {
		if (mainView != null) {
			mainView.processKeyEvent(ke);
		}

	}

	/**
	 * A disabled panel drops mouse events. While enabled, each press asks the registry to close
	 * any open list box.
	 */
	public void processMouseEvent(MouseEvent ev) {
		if (this.isEnabled()) {
			super.processMouseEvent(ev);
			int id = ev.getID();
			if (id == MouseEvent.MOUSE_PRESSED) {
				componentRegistry.removeListbox();
			}
		}
	}

	public void setPopup(PopupMenu popup) {
		this.popup = popup;
	}

	public PopupMenu getPopup() {
		return this.popup;
	}

	/**
	 * Paints at once through getGraphics instead of waiting for the event queue; any exception
	 * thrown while painting is printed, not passed on, and the graphics is always disposed.
	 */
	public void refresh() {
		Graphics g = null;
		try {
			g = this.getGraphics();
			this.paint(g);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (g != null) {
				g.dispose();
			}
		}
	

	}

	public void update(Graphics g) {
		// Skips the default clear before painting; paint clears the buffer itself, so the screen
		// is not cleared between frames.
		this.paint(g);
	}

	public void paint(Graphics g) {
		Rectangle bounds = this.getBounds();
		if (this.offscreenImage == null || this.offscreenImage.getWidth(this) != bounds.width
				|| this.offscreenImage.getHeight(this) != bounds.height) {
			if (this.offscreenGraphics != null)
				this.offscreenGraphics.dispose();
			this.offscreenImage = this.createImage(bounds.width, bounds.height);
			this.offscreenGraphics = this.offscreenImage.getGraphics();

		}
		if (this.offscreenGraphics != null)
			this.offscreenGraphics.clearRect(0, 0, bounds.width, bounds.height);
		// Centring can give negative offsets: an image 400 wide in a panel 320 wide is drawn at x
		// = -40, overflowing both sides by the same amount.
		if (this.image != null && offscreenGraphics!=null)
			this.offscreenGraphics.drawImage(this.image,
					(bounds.width - this.imageWidth) / 2,
					(bounds.height - this.imageHeight) / 2, this);
		if (this.offscreenGraphics != null)
		super.paint(this.offscreenGraphics);
		if (this.offscreenImage != null)
			g.drawImage(this.offscreenImage, 0, 0, this);

	}

	public void addAttributes(String name, String value) {
		// A null name or value, or an unknown name, changes nothing.
		if (name == null) {
			return;
		}
		if (value == null)
			return;

		if (name.equals(strings[3])) {
			this.imageName = value;
		} else
			if (name.equals(strings[2])) {
				this.setBackground(TourUtils.parseColor(value));
			} else
				if (name.equals(strings[1])) {
					this.setName(value);
				}
	}

	public void setImage(Image image, String url) {
		// A null url returns before the children are reached.
		if (url == null)
			return;
		if (url.equals(this.imageName)) {
			this.image = image;
			// Waits for the image before reading its size, since AWT reports -1 for a size that
			// has not loaded yet.
			TourUtils.waitForImage(image);
			this.imageWidth = image.getWidth(this);
			this.imageHeight = image.getHeight(this);
			if (this.overlay != null) {
				Rectangle bounds = this.getBounds();
				// The overlay gets the image's position in its own coordinates: an image at x =
				// -40 and an overlay at x = 10 give -50.
				int x = (bounds.width - this.imageWidth) / 2;
				int y = (bounds.height - this.imageHeight) / 2;
				Rectangle ovBounds = this.overlay.getBounds();
				this.overlay.setImageRegion(image, x - ovBounds.x, y - ovBounds.y,
						this.imageWidth, this.imageHeight);
			}

			this.refresh();

		}
		// Each registered child gets the image, whether or not the url matched here.
		for (java.util.Enumeration en = this.getChildren(); en.hasMoreElements();) {
			Object o = en.nextElement();
			if (o instanceof TourElement) {
				((TourElement) o).setImage(image, url);
			}
		}
	}

	public SceneViewer getMainView() {
		return this.mainView;
	}

	public Component add(Component c) {
		Component components[] = this.getComponents();
		int pos = -1;
		// Components that are not InteractivePanels go to the front.
		if (!(c instanceof InteractivePanel)) {
			this.add(c, 0);
			return c;
		}
		InteractivePanel p = (InteractivePanel) c;

		// Scans from the back toward the front and inserts right behind the first panel with a
		// higher layer. For [A(3), B(1)], a new panel of layer 2 lands at index 1, giving [A, new,
		// B]. A panel with no higher layer above it goes to the front, ahead of any of equal
		// layer.
		for (int i = components.length - 1; i >= 0; --i) {
			if (components[i] instanceof InteractivePanel) {
				InteractivePanel op = (InteractivePanel) components[i];
				if (op.getLayer() > p.getLayer()) {
					this.add(c,i+1);
					pos = i;
					break;
				}
			}
		}
		if(pos == -1)
		{
			this.add(c,0);
		}
		return c;
	}

	public void addChild(TourElement c) {
		// Elements that are not Components are ignored and not registered.
		if (c instanceof Component) {
			this.add((Component)c);
			registeredItems.addElement(c);
	
		} else {
			return;
		}

		if (c instanceof ImageOverlay) {
			this.overlay = (ImageOverlay) c;
		} else
			if (c instanceof SceneViewer) {
				this.mainView = (SceneViewer) c;
				this.mainBounds = mainView.getBounds();
			} else
				if (c instanceof SecondaryViewer) {
					this.auxView = (SecondaryViewer) c;
					this.auxBounds = auxView.getBounds();
				}
		
	}

	public void removeChild(TourElement c) {
		// Only InteractivePanels are removed; for any other element this does nothing.
		if (c instanceof InteractivePanel) {
			this.remove((InteractivePanel) c);
			if (this.registeredItems == null) {
				return;
			}
			registeredItems.removeElement(c);
		}
	
	}

	/**
	 * Looks only at this panel's direct components, taking the first with an equal name, so
	 * buttons moved into viewers and wrapped viewers are not found. A match that is not a
	 * TourElement yields null.
	 */
	public TourElement getChild(String name) {
		Component c = null;
		for (int i = 0; i < this.getComponentCount(); ++i) {
			Component candidate = this.getComponent(i);
			String candidateName = candidate.getName();
			if (candidateName != null && candidateName.equals(name)) {
				c = candidate;
				break;
			}

		}
		if (c instanceof TourElement) {
			return (TourElement) c;
		} else {
			return null;
		}
	}

	public java.util.Enumeration getChildren() {
		return this.registeredItems.elements();
	}

	public void setScriptHost(ActionController registry) {
		// With a null registry the field is cleared, and a later mouse press calls removeListbox
		// on null.
		this.componentRegistry = registry;
		if (registry == null)
			return;
		registry.registerComponent(this);
	}

	/**
	 * MenuHost children are destroyed first. A second call only hides the panel again, since the
	 * graphics is already null.
	 */
	public void destroy() {
		Component cs[] = this.getComponents();
		for (int i = 0; i < cs.length; ++i) {
			if (cs[i] instanceof MenuHost) {
				((MenuHost) cs[i]).destroy();
			}
		}
		this.setVisible(false);
		this.offscreenImage = null;
		if (this.offscreenGraphics == null)
			return;
		this.offscreenGraphics.dispose();
		this.offscreenGraphics = null;
	}

}
