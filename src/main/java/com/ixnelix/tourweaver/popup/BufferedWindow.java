/*
 * Paints an owned AWT window through an offscreen image, drawing background and children there
 * before one copy to screen, and stores a PopupMenu reference for callers.
 */
package com.ixnelix.tourweaver.popup;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import com.ixnelix.tourweaver.menu.PopupMenu;

public class BufferedWindow extends Window
{
  PopupMenu popup = null;
  Image offscreenImage = null;
  Graphics offscreenGraphics = null;

  public BufferedWindow(Frame frame) {
    super(frame);
  }
  /**
   * Skips the default clear-then-paint so each repaint goes through the buffer.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public boolean isFocusTraversable() {
    return true;
  }

  public void setPopup(PopupMenu popup)
  {
    this.popup = popup;
  }
  public PopupMenu getPopup() {
    return this.popup;
  }

  public void paint(Graphics g) {
    // Rebuilds the buffer when missing or when the window was resized, e.g. 100x50 to 120x50.
    if ((this.offscreenImage == null) || (this.offscreenImage.getWidth(this) != getBounds().width) || (this.offscreenImage.getHeight(this) != getBounds().height))
    {
      if (this.offscreenGraphics != null)
        this.offscreenGraphics.dispose();
      this.offscreenImage = createImage(getBounds().width, getBounds().height);
      this.offscreenGraphics = this.offscreenImage.getGraphics();
    }
    this.offscreenGraphics.setColor(getBackground());
    this.offscreenGraphics.fillRect(0, 0, getBounds().width, getBounds().height);
    // Children paint into the buffer, not the screen.
    super.paint(this.offscreenGraphics);
    g.drawImage(this.offscreenImage, 0, 0, this);
  }
}
