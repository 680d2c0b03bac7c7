/*
 * Lays out a tour panel: a heavyweight container that paints an optional centred image and then
 * its children through an offscreen buffer, and keeps interactive panels ordered by layer.
 * Children arrive through addChild, which records them and remembers which of them are the
 * overlay, the main viewer and the side viewer. distributeComponents then moves buttons lying over
 * a viewer into that viewer and wraps each viewer in its own panel, so it needs the viewers added
 * and sized first. Images arrive by key through setImage and are passed down to every recorded
 * child, and key events go to the main viewer.
 */
package com.ixnelix.tourweaver.popup;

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
import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.d.TourElement;
import com.ixnelix.tourweaver.menu.FloatingPanel;
import com.ixnelix.tourweaver.menu.ImageButton;
import com.ixnelix.tourweaver.menu.MenuHost;
import com.ixnelix.tourweaver.menu.PopupMenu;
import com.ixnelix.tourweaver.parse.TourUtils;

public class TourPanel extends Panel
  implements MenuHost, TourElement
{
  /**
   * Set only by setImage when its key equals imageName; the width and height below are read once
   * the image has loaded.
   */
  Image image = null;
  String imageName = "";
  int imageWidth = 0;
  int imageHeight = 0;
  /**
   * The last ImageOverlay given to addChild; setImage hands it the part of the centred image it
   * covers.
   */
  ImageOverlay overlay = null;

  /**
   * Highest layer among the viewers wrapped so far; starting at -1 lets the first viewer with a
   * layer of 0 or more take the upper slot.
   */
  int maxLayer = -1;
  PopupMenu popup = null;
  /**
   * Buffer for paint, rebuilt whenever the panel's size changes and dropped by destroy.
   */
  Image offscreenImage = null;
  Graphics offscreenGraphics = null;
  SceneViewer mainComponent = null;
  /**
   * Captured when the viewer is added, unlike the main viewer's area, which distributeComponents
   * reads again when it runs.
   */
  Rectangle mainBounds;
  SecondaryViewer sideComponent;
  Rectangle sideBounds;
  /**
   * Every element given to addChild, in order; getChildren enumerates it and setImage forwards
   * images to its TourElement entries.
   */
  Vector children = new Vector();
  ActionController manager;
  private static String[] strings;

  public TourPanel()
  {
    setLayout(null);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  /**
   * The viewers sit in their own wrapper panels after distributeComponents, so they are repainted
   * here as well as this panel.
   */
  public void repaint() {
    super.repaint();
    if (this.mainComponent != null)
      this.mainComponent.repaint();
    if (this.sideComponent == null)
      return;
    this.sideComponent.repaint();
  }

  // Moves elements lying over a viewer into that viewer, wraps the viewers in
  // their own panels and brings front elements to the top.
  public void distributeComponents() {
    // Works on a snapshot of the children, so removing and re-adding inside the loop does not
    // disturb the iteration; with no main viewer nothing is moved.
    Component[] components = getComponents();
    if (this.mainComponent == null)
      return;
    Rectangle mainArea = this.mainComponent.getBounds();

    for (int i = 0; i < components.length; i++)
    {
      // A StandaloneElement button stays where it is; other buttons move to the main viewer first,
      // and only to the side viewer when they miss the main one.
      if ((components[i] instanceof ImageButton) && (!(components[i] instanceof StandaloneElement)))
      {
        Rectangle bounds = components[i].getBounds();
        if (mainArea.intersects(bounds))
        {
          // Shifts into viewer coordinates: with the main viewer at (100,50), a button at (130,70)
          // becomes (30,20) inside it.
          components[i].setBounds(bounds.x - mainArea.x, bounds.y - mainArea.y, bounds.width, bounds.height);
          this.mainComponent.addChild((TourElement)components[i]);
          remove(components[i]);
        }
        else if ((this.sideBounds != null) && (this.sideBounds.intersects(bounds)))
        {
          components[i].setBounds(bounds.x - this.sideBounds.x, bounds.y - this.sideBounds.y, bounds.width, bounds.height);
          this.sideComponent.addPanel((InteractivePanel)components[i]);
          remove(components[i]);
        }
      }
      else if ((components[i] instanceof SceneViewer) || (components[i] instanceof SecondaryViewer))
      {
        Rectangle bounds = components[i].getBounds();
        // Adding the viewer to the wrapper takes it out of this panel, and the wrapper takes over
        // its old bounds while the viewer fills the wrapper from (0,0).
        Panel wrapper = new Panel();
        wrapper.setLayout(null);
        wrapper.setBounds(bounds);
        components[i].setBounds(0, 0, bounds.width, bounds.height);
        wrapper.add(components[i]);
        InteractivePanel viewer = (InteractivePanel)components[i];

        System.out.println(strings[0] + components[i]);
        if (viewer.getLayer() > this.maxLayer)
        {
          // A viewer on a new highest layer goes at index 1 and one on a lower or equal layer at
          // index 2, both behind whatever holds index 0; Math.min keeps the index in range while
          // the panel holds fewer components.
          super.add(wrapper, Math.min(1, getComponentCount()));
          this.maxLayer = viewer.getLayer();
        }
        else
        {
          super.add(wrapper, Math.min(2, getComponentCount()));
        }
      }
      else if (components[i] instanceof FloatingPanel)
      {
        // Floating panels are moved to index 0, in front of every other child.
        super.add(components[i], 0);
      }
    }
  }

  public void setImagePanel(ImagePanel imagePanel)
  {
  }

  public void processKeyEvent(KeyEvent ke)
  {
    if (this.mainComponent == null)
      return;
    this.mainComponent.processKeyEvent(ke);
  }

  /**
   * A disabled panel ignores the mouse; otherwise each press also asks the manager to remove its
   * list box.
   */
  public void processMouseEvent(MouseEvent e)
  {
    if (!isEnabled()) {
      return;
    }

    super.processMouseEvent(e);

    if (e.getID() == MouseEvent.MOUSE_PRESSED) this.manager.removeListbox();
  }

  public ImagePanel getImagePanel()
  {
    return null;
  }

  public void setPopup(PopupMenu popup)
  {
    this.popup = popup;
  }

  public PopupMenu getPopup() {
    return this.popup;
  }

  /**
   * Paints at once on the panel's own graphics instead of queueing a repaint; any exception is
   * ignored and the graphics is still disposed.
   */
  public void refresh()
  {
    Graphics g = null;
    try {
      g = getGraphics();
      paint(g);
    } catch (Exception e) {
    } finally {
      if (g != null) {
        g.dispose();
      }
    }
  }

  /**
   * Goes straight to paint, without the background clear of the default update, since paint covers
   * the whole area itself.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    // Example: a 400x300 panel with a 200x100 image clears the buffer, draws the image at
    // (100,100), paints the children on top and copies the buffer out in one call.
    Rectangle r = getBounds();
    if ((this.offscreenImage == null) || (this.offscreenImage.getWidth(this) != r.width) || (this.offscreenImage.getHeight(this) != r.height))
    {
      if (this.offscreenGraphics != null)
        this.offscreenGraphics.dispose();
      this.offscreenImage = createImage(r.width, r.height);
      this.offscreenGraphics = this.offscreenImage.getGraphics();
    }
    if (this.offscreenGraphics != null)
    {
      this.offscreenGraphics.clearRect(0, 0, r.width, r.height);
    }
    if ((this.image != null) && (this.offscreenGraphics != null))
    {
      this.offscreenGraphics.drawImage(this.image, (r.width - this.imageWidth) / 2, (r.height - this.imageHeight) / 2, this);
    }
    if (this.offscreenGraphics != null)
    {
      super.paint(this.offscreenGraphics);
    }
    if (this.offscreenImage != null)
    {
      g.drawImage(this.offscreenImage, 0, 0, this);
    }
  }

  public void addAttributes(String key, String value) {
    if ((key == null) || (value == null))
      return;
    // Of the three keys, one names the image setImage waits for, one gives the background colour
    // and one the component name; null keys or values and unknown keys change nothing.
    if (key.equals(strings[3]))
      this.imageName = value;
    else if (key.equals(strings[1]))
      setBackground(TourUtils.parseColor(value));
    else if (key.equals(strings[2]))
      setName(value);
  }

  public void setImage(Image image, String key) {
    if (key == null) return;
    if (key.equals(this.imageName))
    {
      this.image = image;
      // Blocks until the image has loaded so its width and height are known.
      TourUtils.waitForImage(this.image);
      this.imageWidth = this.image.getWidth(this);
      this.imageHeight = this.image.getHeight(this);

      if (this.overlay != null)
      {
        Rectangle bounds = getBounds();
        // Offsets are the image's centred position made relative to the overlay: in a 400x300
        // panel a 200x100 image starts at (100,100), so an overlay at (50,40) gets offsets
        // (50,60).
        int x = (bounds.width - this.imageWidth) / 2;
        int y = (bounds.height - this.imageHeight) / 2;
        Rectangle overlayBounds = this.overlay.getBounds();
        this.overlay.setImageRegion(image, x - overlayBounds.x, y - overlayBounds.y, this.imageWidth, this.imageHeight);
      }

      refresh();
    }
    // Runs whether or not the key matched, so children get every image by its key.
    for (Enumeration en = getChildren(); en.hasMoreElements(); ) {
      Object ob = en.nextElement();
      if (!(ob instanceof TourElement)) continue;
      ((TourElement)ob).setImage(image, key);
    }
  }

  public SceneViewer getMainComponent() {
    return this.mainComponent;
  }

  // Inserts interactive panels ordered by layer; anything else goes on top.
  public Component add(Component c)
  {
    Component[] comps = getComponents();
    if (!(c instanceof InteractivePanel))
    {
      add(c, 0);
      return c;
    }

    InteractivePanel panel = (InteractivePanel)c;
    int newindex = -1;
    for (int i = comps.length - 1; i >= 0; i--)
    {
      if (!(comps[i] instanceof InteractivePanel)) {
        continue;
      }
      InteractivePanel other = (InteractivePanel)comps[i];
      if (other.getLayer() > panel.getLayer())
      {
        add(c, i + 1);
        newindex = i;
        break;
      }
    }
    if (newindex == -1)
    {
      add(c, 0);
    }

    return c;
  }

  /**
   * Elements that are not components are ignored; the viewer roles are taken from the element's
   * class, and a later element of the same class replaces the earlier one.
   */
  public void addChild(TourElement element)
  {
    if (!(element instanceof Component))
      return;

    add((Component)element);
    this.children.addElement(element);

    if (element instanceof ImageOverlay)
    {
      this.overlay = ((ImageOverlay)element);
      return;
    }
    if (element instanceof SceneViewer)
    {
      this.mainComponent = ((SceneViewer)element);
      this.mainBounds = this.mainComponent.getBounds();
      return;
    }
    if (element instanceof SecondaryViewer)
    {
      this.sideComponent = ((SecondaryViewer)element);
      this.sideBounds = this.sideComponent.getBounds();
    }
  }

  /**
   * Only InteractivePanel elements are removed, from the container and from the recorded children.
   */
  public void removeChild(TourElement element)
  {
    if ((element instanceof InteractivePanel))
    {
      remove((InteractivePanel)element);
      if (this.children == null) return;
      this.children.removeElement(element);
    }
  }

  /**
   * Searches the panel's direct components by name and returns the first match, or null when none
   * matches or it is not a TourElement; buttons moved into a viewer are no longer found here.
   */
  public TourElement getChild(String name)
  {
    Component c = null;
    for (int i = 0; i < getComponentCount(); i++)
    {
      Component candidate = getComponent(i);
      String cName = candidate.getName();
      if ((cName != null) && (cName.equals(name)))
      {
        c = candidate;
        break;
      }
    }
    if (!(c instanceof TourElement)) return null;
    return (TourElement)c;
  }

  public Enumeration getChildren() {
    return this.children.elements();
  }

  /**
   * A non-null manager also registers this panel with itself.
   */
  public void setManager(ActionController manager)
  {
    this.manager = manager;
    if (manager == null) return;
    manager.registerComponent(this);
  }

  public void setScriptHost(ActionController manager)
  {
    setManager(manager);
  }

  /**
   * Destroys every direct child that is a MenuHost, hides the panel and frees the paint buffer,
   * which paint would rebuild.
   */
  public void destroy()
  {
    Component[] components = getComponents();
    for (int i = 0; i < components.length; i++)
    {
      if (!(components[i] instanceof MenuHost))
        continue;
      ((MenuHost)components[i]).destroy();
    }
    setVisible(false);
    this.offscreenImage = null;

    if (this.offscreenGraphics == null) return;
    this.offscreenGraphics.dispose();
    this.offscreenGraphics = null;
  }

  // Decodes the class's string constants.
  static
  {
    // The strings are decoded once, at class load, before any method reads them by index.
    String[] decoded = new String[4];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    strings = decoded;
  }

  /**
   * Each character is XORed with one of five keys picked by its position modulo 5, and the result
   * is interned.
   */
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 76;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 34;
          break;
        case 3:
          key = 9;
          break;
        default:
          key = 98;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
