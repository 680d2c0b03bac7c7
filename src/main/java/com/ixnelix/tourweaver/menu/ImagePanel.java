/*
 * Shows a background image centred in a double-buffered AWT panel and hosts tour elements laid
 * over it. Children come in through addChild, which sorts them into the AWT component list by
 * layer and keeps references to any overlay, main viewer and side viewer. arrangeChildren later
 * moves loose buttons into the viewer they overlap and wraps viewers in holder panels.
 * addAttributes sets the expected image name, and it must run before setImage or the image is not
 * kept; setImage also passes every image on to all children. destroy releases the buffer and tears
 * down nested hosts.
 */
package com.ixnelix.tourweaver.menu;

import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.constants.ByteArrays;
import com.ixnelix.tourweaver.d.TourElement;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.popup.ImageOverlay;
import com.ixnelix.tourweaver.popup.InteractivePanel;
import com.ixnelix.tourweaver.popup.SceneViewer;
import com.ixnelix.tourweaver.popup.SecondaryViewer;
import com.ixnelix.tourweaver.popup.StandaloneElement;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

public class ImagePanel
extends Panel implements MenuHost, TourElement {
    private static final long serialVersionUID = 1L;
    /**
     * Set by addChild when an ImageOverlay arrives; setImage gives it the part of the background
     * that lies under its own bounds.
     */
    ImageOverlay backdrop;
    PopupMenu popupMenu;
    Image backgroundImage = null;
    int imageWidth = 0;
    int imageHeight = 0;
    String imageName = "";
    /**
     * Highest layer among the viewers wrapped so far; starting at -1 means the first wrapped
     * viewer with layer 0 or above takes index 1.
     */
    int layerIndex = -1;
    /**
     * Offscreen image that paint draws into; it is rebuilt whenever the panel size no longer
     * matches it.
     */
    Image buffer = null;
    Graphics bufferGraphics = null;
    SceneViewer mainComponent;
    Rectangle mainBounds;
    SecondaryViewer sideComponent;
    /**
     * Snapshot taken in addChild; arrangeChildren tests button overlap against it, so a later move
     * of the side viewer is not seen.
     */
    Rectangle sideBounds;
    /**
     * Kept apart from the AWT component list: getChildren and setImage walk this vector, while
     * getChild searches the AWT components.
     */
    Vector children = new Vector();
    ActionController host;
    public static byte[] keyBytesA;
    public static byte[] keyBytesB;
    /**
     * Filled once by the static block; entries 0 to 2 are attribute keys for addAttributes, and 3
     * to 5 are log text.
     */
    private static String[] strings;

    public ImagePanel() {
        // With no layout manager, children keep the exact bounds they were given, which
        // arrangeChildren's coordinate shifts depend on.
        this.setLayout(null);
        // Lets processMouseEvent receive mouse events without any registered listener.
        this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void repaint() {
        int t = Config.t;
        super.repaint();
        if (t == 0) {
            if (this.mainComponent != null) {
                this.mainComponent.repaint();
            }
            if (this.sideComponent == null) return;
        }
        this.sideComponent.repaint();
    }

    /**
     * Works on an array snapshot, so moving or removing components inside the loop does not upset
     * the iteration. With Config.t at zero, it returns early when there is no main viewer.
     */
    public void arrangeChildren() {
        int t = Config.t;
        Component[] components = this.getComponents();
        if (t == 0 && this.mainComponent == null) return;
        Rectangle mainArea = this.mainComponent.getBounds();
        for (int n = 0; n < components.length; n++) {
            Component component = components[n];
            boolean wrap;
            if (t == 0) {
                // Loose buttons are moved into the main or side viewer they lie over.
                if (component instanceof ImageButton && !(component instanceof StandaloneElement)) {
                    Log.debug(this, new StringBuffer().append(strings[5]).append(n).append(strings[4]).append(component.getName()).toString());
                    Rectangle area = component.getBounds();
                    if (mainArea.intersects(area)) {
                        // Converts to the viewer's coordinates: a button at (120,80) over a main
                        // area at (100,50) ends up at (20,30).
                        component.setBounds(area.x - mainArea.x, area.y - mainArea.y, area.width, area.height);
                        this.mainComponent.addChild((TourElement)component);
                        this.remove(component);
                    } else if (this.sideBounds != null && this.sideBounds.intersects(area)) {
                        component.setBounds(area.x - this.sideBounds.x, area.y - this.sideBounds.y, area.width, area.height);
                        this.sideComponent.addPanel((InteractivePanel)component);
                        this.remove(component);
                    }
                    continue;
                }
                wrap = component instanceof SceneViewer || component instanceof SecondaryViewer;
            } else {
                wrap = component instanceof ImageButton;
            }
            if (wrap) {
                Rectangle area = component.getBounds();
                Panel holder = new Panel();
                holder.setLayout(null);
                // The holder takes over the component's old bounds and the component sits at (0,0)
                // inside it, so its place on screen does not change; adding it to the holder also
                // takes it out of this panel.
                holder.setBounds(area);
                component.setBounds(0, 0, area.width, area.height);
                holder.add(component);
                InteractivePanel layered = (InteractivePanel)component;
                System.out.println(new StringBuffer().append(strings[3]).append(component).toString());
                if (t == 0) {
                    // A viewer whose layer is above every layer seen so far goes to index 1, and
                    // others go to index 2; index 0 is left for FloatingPanel.
                    if (layered.getLayer() > this.layerIndex) {
                        super.add(holder, 1);
                        this.layerIndex = layered.getLayer();
                    } else {
                        super.add(holder, 2);
                    }
                }
            } else if (t == 0 ? component instanceof FloatingPanel : component instanceof SecondaryViewer) {
                // Index 0 is the front of AWT's z-order, so this panel paints over its siblings.
                super.add(component, 0);
            }
            if (t != 0) break;
        }
    }

    /**
     * Deliberately empty; getImagePanel likewise returns null.
     */
    public void setImagePanel(com.ixnelix.tourweaver.popup.ImagePanel menuHandler) {
    }

    public void processKeyEvent(KeyEvent keyEvent) {
        if (Config.t == 0 && this.mainComponent == null) return;
        this.mainComponent.processKeyEvent(keyEvent);
    }

    /**
     * Handles mouse input only while enabled. A press closes the host's listbox, so setScriptHost
     * must have been called first.
     */
    public void processMouseEvent(MouseEvent mouseEvent) {
        if (Config.t != 0 || !this.isEnabled()) return;
        super.processMouseEvent(mouseEvent);
        if (mouseEvent.getID() != MouseEvent.MOUSE_PRESSED) return;
        this.host.removeListbox();
    }

    public com.ixnelix.tourweaver.popup.ImagePanel getImagePanel() {
        return null;
    }

    public void setPopup(PopupMenu menu) {
        this.popupMenu = menu;
    }

    public PopupMenu getPopup() {
        return this.popupMenu;
    }

    /**
     * Paints at once through getGraphics instead of queueing a repaint; any exception while
     * painting is swallowed.
     */
    public void refresh() {
        int t = Config.t;
        Graphics graphics = null;
        try {
            graphics = this.getGraphics();
            this.paint(graphics);
        }
        catch (Exception exception) {
            // painting failures are ignored
        }
        finally {
            if (t != 0 || graphics != null) {
                graphics.dispose();
            }
        }
    }

    /**
     * Skips the default background clear in update, because paint overwrites the whole buffer
     * anyway.
     */
    public void update(Graphics graphics) {
        this.paint(graphics);
    }

    /**
     * Example of centring: with an 800x600 panel and a 640x480 image, the image is drawn at
     * (80,60). An image larger than the panel gets negative offsets and is cropped evenly on both
     * sides. Children are painted onto the buffer before it is copied to the screen.
     */
    public void paint(Graphics graphics) {
        int t = Config.t;
        Rectangle rectangle = this.getBounds();
        if (t == 0) {
            if (this.buffer == null || this.buffer.getWidth(this) != rectangle.width || this.buffer.getHeight(this) != rectangle.height) {
                if (this.bufferGraphics != null) {
                    this.bufferGraphics.dispose();
                }
                this.buffer = this.createImage(rectangle.width, rectangle.height);
                this.bufferGraphics = this.buffer.getGraphics();
            }
            if (this.bufferGraphics != null) {
                this.bufferGraphics.clearRect(0, 0, rectangle.width, rectangle.height);
            }
            if (this.backgroundImage != null && this.bufferGraphics != null) {
                this.bufferGraphics.drawImage(this.backgroundImage, (rectangle.width - this.imageWidth) / 2, (rectangle.height - this.imageHeight) / 2, this);
            }
            if (this.bufferGraphics != null) {
                super.paint(this.bufferGraphics);
            }
        }
        if (this.buffer != null) {
            graphics.drawImage(this.buffer, 0, 0, this);
        }
    }

    /**
     * The key strings[0] sets the expected image name, strings[1] sets the background colour, and
     * strings[2] sets the component name. A null key or value is ignored.
     */
    public void addAttributes(String key, String value) {
        int t = Config.t;
        if (t == 0 && (key == null || value == null)) return;
        boolean matches = key.equals(strings[0]);
        if (t == 0) {
            if (matches) {
                this.imageName = value;
                return;
            }
            if (key.equals(strings[1])) {
                this.setBackground(TourUtils.parseColor(value));
                return;
            }
            matches = key.equals(strings[2]);
        }
        if (matches) {
            this.setName(value);
        }
    }

    public void setImage(Image image, String name) {
        int t = Config.t;
        if (t == 0 && name == null) return;
        // Only the image whose name matches imageName is kept. Waiting for it to load ensures
        // getWidth and getHeight return real sizes rather than -1.
        if (name.equals(this.imageName)) {
            this.backgroundImage = image;
            TourUtils.waitForImage(image);
            this.imageWidth = image.getWidth(this);
            this.imageHeight = image.getHeight(this);
            if (t == 0 && this.backdrop != null) {
                Rectangle rectangle = this.getBounds();
                int left = (rectangle.width - this.imageWidth) / 2;
                int top = (rectangle.height - this.imageHeight) / 2;
                Rectangle backdropArea = this.backdrop.getBounds();
                // The offset is relative to the backdrop: with a panel of 800x600 and an image of
                // 640x480, left is 80 and top is 60; a backdrop at (50,20) then gets (30,40).
                this.backdrop.setImageRegion(image, left - backdropArea.x, top - backdropArea.y, this.imageWidth, this.imageHeight);
            }
            this.refresh();
        }
        // Every image goes to the children whether or not it matched here, so nested elements can
        // pick out their own.
        Enumeration enumeration = this.getChildren();
        while (enumeration.hasMoreElements()) {
            Object child = enumeration.nextElement();
            if (t != 0) {
                ((TourElement)child).setImage(image, name);
                break;
            }
            if (child instanceof TourElement) {
                ((TourElement)child).setImage(image, name);
            }
        }
    }

    public SceneViewer getMainComponent() {
        return this.mainComponent;
    }

    /**
     * Components that are not layered go to index 0. A layered one is placed behind the
     * highest-index child with a greater layer, or at the front if none exists. Example: with
     * layers [5,3,1], adding layer 2 gives [5,3,2,1], and adding layer 3 gives [5,3new,3,1].
     */
    public Component add(Component component) {
        int t = Config.t;
        Component[] components = this.getComponents();
        if (t == 0 && !(component instanceof InteractivePanel)) {
            this.add(component, 0);
            return component;
        }
        InteractivePanel layered = (InteractivePanel)component;
        // Insert above the topmost child that has a higher layer.
        int n = components.length - 1;
        while (n >= 0) {
            if (t == 0 && !(components[n] instanceof InteractivePanel)) {
                n--;
                continue;
            }
            InteractivePanel other = (InteractivePanel)components[n];
            if (t != 0) break;
            if (other.getLayer() > layered.getLayer()) {
                this.add(component, n + 1);
                break;
            }
            n--;
        }
        if (n == -1) {
            this.add(component, 0);
        }
        return component;
    }

    /**
     * Adds the element both as an AWT component and to the children vector, then records its role
     * by type. ImageOverlay is checked first, then SceneViewer, then SecondaryViewer.
     */
    public void addChild(TourElement element) {
        int t = Config.t;
        boolean matches = element instanceof Component;
        if (t == 0) {
            if (!matches) return;
            this.add((Component)element);
            this.children.addElement(element);
            if (element instanceof ImageOverlay) {
                this.backdrop = (ImageOverlay)element;
                return;
            }
            if (element instanceof SceneViewer) {
                this.mainComponent = (SceneViewer)element;
                this.mainBounds = this.mainComponent.getBounds();
                return;
            }
            matches = element instanceof SecondaryViewer;
        }
        if (matches) {
            this.sideComponent = (SecondaryViewer)element;
            this.sideBounds = this.sideComponent.getBounds();
        }
    }

    public void removeChild(TourElement element) {
        // Only InteractivePanel elements are removed; other elements are left where they are.
        if (element instanceof InteractivePanel) {
            this.remove((InteractivePanel)element);
            if (Config.t == 0 && this.children == null) return;
            this.children.removeElement(element);
        }
    }

    /**
     * Returns the first direct component with a matching name, or null if that component is not a
     * TourElement. Buttons and viewers that arrangeChildren moved into other containers are no
     * longer found here.
     */
    public TourElement getChild(String name) {
        if (Config.t != 0) return null;
        Component match = null;
        for (int n = 0; n < this.getComponentCount(); n++) {
            Component component = this.getComponent(n);
            String componentName = component.getName();
            if (componentName != null && componentName.equals(name)) {
                match = component;
                break;
            }
        }
        if (!(match instanceof TourElement)) return null;
        return (TourElement)match;
    }

    public Enumeration getChildren() {
        return this.children.elements();
    }

    /**
     * The panel registers itself with the controller it is given.
     */
    public void setScriptHost(ActionController controller) {
        this.host = controller;
        if (Config.t == 0 && controller == null) return;
        controller.registerComponent(this);
    }

    /**
     * Destroys nested MenuHost components, hides the panel and drops the buffer; a later paint
     * would build a new one.
     */
    public void destroy() {
        int t = Config.t;
        Component[] components = this.getComponents();
        if (t == 0 || components.length == 0) {
            for (int n = 0; n < components.length; n++) {
                if (components[n] instanceof MenuHost) {
                    ((MenuHost)components[n]).destroy();
                }
            }
            this.setVisible(false);
            this.buffer = null;
        }
        if (t == 0 && this.bufferGraphics == null) return;
        this.bufferGraphics.dispose();
        this.bufferGraphics = null;
    }

    static {
        // Built once at class load. The key byte arrays are taken from ByteArrays crosswise: A
        // comes from second and B from first.
        String[] decoded = new String[6];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        strings = decoded;
        keyBytesA = ByteArrays.second;
        keyBytesB = ByteArrays.first;
    }

    // XOR-decodes an embedded string with a rotating five-value mask.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int n = 0;
        while (n < chars.length) {
            int mask;
            // The mask depends on the position modulo 5, so characters 0, 5, 10 and so on share a
            // mask.
            switch (n % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[n] = (char)(chars[n] ^ mask);
            n++;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
