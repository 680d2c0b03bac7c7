/*
 * A draggable AWT panel that shows one named ChildPanel at a time, sizes and places itself inside
 * its parent by that child's alignment, and paints through an off-screen buffer. addChild collects
 * the children. showChild then looks one up by name, hands it the shared close button, takes its
 * image as the overlay and calls setBounds, which drops the buffer on a size change so paint
 * rebuilds it. A mouse press records a grab point that later drag events use to move the panel,
 * and the close button's action hides it. Most branches test the shared AppState.mode, and mode 0
 * takes the full path.
 */
package com.ixnelix.tourweaver.menu;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;
import com.ixnelix.tourweaver.AppSettings;
import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.d.TourElement;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.popup.InteractivePanel;

public class FloatingPanel extends Panel implements ActionListener, TourElement {
    
    private static final long serialVersionUID = 717781752746577769L;

    /**
     * Encoded image bytes that the constructor turns into iconImage unless the settings say
     * offline.
     */
    private static final byte[] iconData = new byte[] {
  
    };
    
    /**
     * Filled once at class load; index 0 prefixes logged key events, and indices 2 and 1 go to the
     * title button as its attribute pair.
     */
    private static String[] strings;

    static {
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
        };
    }
    
	private Image iconImage;
    private Image overlayImage;
    private ImageButton titleButton;
    private ImageButton closeButton;
    private boolean active;
    /**
     * Point inside the panel where the last mouse press landed; drag handling subtracts it so the
     * grab point stays under the pointer.
     */
    int dragX = 0;
    int dragY = 0;
    /**
     * Off-screen image the size of the panel; it is set to null whenever the size changes so paint
     * recreates it at the new size.
     */
    Image buffer;
    Graphics bufferGraphics;
    /**
     * Holds only ChildPanel instances, since addChild filters by type and every lookup casts each
     * element to ChildPanel.
     */
    private Vector children = new Vector();
    ActionController controller;
    /**
     * In mode 0 this loads the icon, adds the close button and prepares the title button, then
     * enables key and mouse events so the process*Event overrides receive them even with no
     * listeners registered.
     */
    public FloatingPanel() {
        closeButton = new ImageButton();
        closeButton.addActionListener(this);
        if (AppState.mode == 0) {
    	    if (!AppSettings.offline) {
                iconImage = Toolkit.getDefaultToolkit().createImage(iconData);
    	    }
            TourUtils.waitForImage(iconImage);
	        add(closeButton);
            titleButton = new ImageButton();
            titleButton.addAttributes(strings[2], strings[1]);
            enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }
    }

    /** Restores a string stored XOR-masked with a five-value rolling key. */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles every five characters, so index 5 uses the same mask as index 0, and
            // XOR with the same mask twice gives back the input.
            switch (i % 5) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * In mode 0, deactivating only records the flag; activating also makes the icon the overlay
     * and adds the title button before its bounds are set.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (AppState.mode == 0) {
    	    if (!active) {
    			return;
    		}
            overlayImage = iconImage;
            add(titleButton);
        }
        titleButton.setBounds(74,165,195,20);
    }

    /**
     * Key events are only logged, with the strings[0] prefix, and not otherwise handled.
     */
    public void processKeyEvent(KeyEvent e) {
        Log.log(this, strings[0] + e);
    }
    
    public void addChild(TourElement kid) {
        // Other element types are ignored, which keeps the ChildPanel casts in the lookup and
        // disposal loops valid.
        if (kid instanceof ChildPanel) {
            children.addElement(kid);
        }
    }

    /**
     * Only presses are handled here; the press position, relative to the panel, becomes the anchor
     * for processMouseMotionEvent.
     */
    public void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                dragX = e.getX();
                dragY = e.getY();
                break;
        }
    }
    
    /**
     * In mode 0 this destroys every child, then the close button, and empties the list so later
     * lookups find nothing.
     */
    public void disposeChildren() {
    	int mode = AppState.mode;
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            ChildPanel child = (ChildPanel) e.nextElement();
            child.destroy();
            if (mode != 0) return;
        }
        closeButton.destroy();
        children.removeAllElements();
    }

    public void processMouseMotionEvent(MouseEvent e) {
        int mId = e.getID();
        if (AppState.mode == 0) {
            if (mId != MouseEvent.MOUSE_DRAGGED) {
                return;
            }
            // In mode 0, once the event is known to be a drag, mId is reused to carry the event's
            // x coordinate.
            mId = e.getX();
        }

        Point currentLocation = getLocation();
        int currentX = mId;
        int currentY = e.getY();
        int x = 0;
        int y = 0;

        // Example: pressed at (10,5) and dragged to (30,12) moves the panel by (20,7); because
        // event coordinates are relative to the already-moved panel, the anchor never needs
        // updating.
        x = currentX - dragX;
        y = currentY - dragY;
        setLocation(currentLocation.x + x, currentLocation.y + y);
    }

    /**
     * In mode 0 a width change drops the buffer at once, and otherwise the height is compared, so
     * a change in either dimension forces a new buffer. The close button is a 15-pixel square at y
     * 6, 20 pixels in from the right edge; for width 300 it sits at x 280.
     */
    public void setBounds(int x, int y, int width, int height) {
        int newSize = width;
        int currentSize = this.getBounds().width;
        if (AppState.mode == 0) {
            if (newSize != currentSize) {
                buffer = null;
                super.setBounds(x, y, width, height);
                closeButton.setBounds(width-20, 6, 15, 15);
                return;
            }
            newSize = height;
            currentSize = this.getBounds().height;
        }
        if (newSize != currentSize) {
            buffer = null;
        }
        super.setBounds(x, y, width, height);
        closeButton.setBounds(width-20, 6, 15, 15);
    }

    /**
     * Takes the first child whose name equals name, skipping unnamed children in mode 0; with no
     * match in mode 0 it returns without changing anything.
     */
    public void showChild(String name) {
    	int mode = AppState.mode;
        ChildPanel childPanel = null;
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
    		ChildPanel child = (ChildPanel) e.nextElement();
            String childName = child.getName();
    		if (mode == 0) {
                if (childName == null) {
                    continue;
                }
    		}
            if (childName.equals(name)) {
                childPanel = child;
                break;
            }
        }
        if (mode == 0) {
        	if (childPanel == null) {
                return;
            }
            // paint draws this image as the background beneath the components.
            overlayImage = childPanel.getImage();
        }
        // The same close button instance is handed to whichever child is shown.
        childPanel.setCloseButton(closeButton);
        int x = 0;
        int y = 0;
        int width = childPanel.getWidth();
        int height = childPanel.getHeight();
        Rectangle p = getParent().getBounds();
        if (mode == 0) {
            // place the panel inside its parent according to the child's alignment
	        switch (childPanel.getAlignment()) {
	            // The codes form a 3x3 grid read row by row, from 0 at top left to 8 at bottom
	            // right; an unknown code leaves the panel at 0,0. Example: a parent 800 wide and a
	            // child 200 wide give x = 300.
	            case 1: // top
	                x = (p.width - width)/2;
	                break;
	            case 5: // right
	                x = p.width - width;
	                y = (p.height - height)/2;
	                break;
	            case 7: // bottom
	                x = (p.width - width)/2;
	                y = p.height - height;
	                break;
	            case 3: // left
	                y = (p.height - height)/2;
	                break;
	            case 0: // top left
	                break;
	            case 2: // top right
	                x = p.width - width;
	                break;
	            case 6: // bottom left
	                y = p.height - height;
	                break;
	            case 8: // bottom right
	                x = p.width - width;
	                y = p.height - height;
	                break;
	            case 4: // center
	                x = (p.width - width)/2;
	                y = (p.height - height)/2;
	                break;
	            default:
	                break;
	        }
        
            // Sizing the panel to the child also drops the buffer whenever the size differs.
            setBounds(x, y, width, height);

            setVisible(true);
        }
        repaint();
    }

    /**
     * Skips the default clear-before-paint of update, so the buffered frame is drawn straight over
     * the old one without flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * In mode 0 the buffer is built lazily at the current size, disposing the old Graphics first;
     * a zero width skips creation, and with no Graphics yet nothing is drawn. The overlay goes
     * first, then super.paint draws child components into the buffer, and the finished buffer is
     * copied to the screen in one step.
     */
    public void paint(Graphics g) {
    	int mode = AppState.mode;
        if (mode == 0) {
            if (buffer == null) {
            	if (mode == 0) {
                    if (getBounds().width != 0) {
	            	    if (bufferGraphics != null)
	            	        bufferGraphics.dispose();
	            	    buffer = createImage(getBounds().width, getBounds().height);
	            	    bufferGraphics = buffer.getGraphics();
                    }
            	}
            }
        }
    	if (mode == 0) {
	        if (bufferGraphics == null) {
	            return;
	        }
    	}
    	if (mode == 0) {
	        if (overlayImage != null) {
	            bufferGraphics.drawImage(overlayImage, 0, 0, this);
	        }
    	}
        super.paint(bufferGraphics);
        g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Reached from the close button, which has this panel as its listener; the panel is hidden but
     * its children are kept.
     */
    public void actionPerformed(ActionEvent e) {
        setVisible(false);
    }
    
    /**
     * Attributes have no effect on this element.
     */
    public void addAttributes(String key, String value) {
    }
    
    /**
     * In mode 0 the image and name are forwarded to every child.
     */
    public void setImage(Image image, String name) {
    	int mode = AppState.mode;
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            ChildPanel child = (ChildPanel) e.nextElement();
            child.setImage(image, name);
            if (mode != 0) break;
        }
    }
    
    /**
     * Only an InteractivePanel in mode 0 is detached from the container and dropped from the list;
     * anything else is left in place.
     */
    public void removeChild(TourElement kid) {
    	boolean isInteractivePanel = kid instanceof InteractivePanel;
    	if (AppState.mode == 0 && isInteractivePanel) {
            remove((InteractivePanel) kid);
            children.removeElement(kid);
    	}
    }
    
    /**
     * Same name matching as showChild, but the match or null is returned instead of being
     * displayed.
     */
    public TourElement getChild(String name) {
    	int mode = AppState.mode;
    	TourElement result = null;
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
    		ChildPanel child = (ChildPanel) e.nextElement();
    		String childName = child.getName();
    		if (mode == 0) {
	    		if (childName == null) continue;
    		}
    		if (childName.equals(name)) {
    			result = child;
    			break;
    		}
    		if (mode != 0) break;
        }
    	return result;
    }
    
    /**
     * The enumeration reads the backing Vector directly, so changes made while it is in use show
     * through.
     */
    public Enumeration getChildren() {
        return children.elements();
    }
    
    public void setController(ActionController controller) {
        this.controller = controller;
    }
}
