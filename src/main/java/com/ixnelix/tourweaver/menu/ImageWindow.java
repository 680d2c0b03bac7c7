/*
 * Double-buffered AWT window that holds a reference to a PopupMenu controller. On the first paint
 * it creates an offscreen buffer sized to the window, then on every paint fills the buffer with
 * the background colour, paints children into it and copies it to the screen. The buffer is never
 * resized later.
 */
package com.ixnelix.tourweaver.menu;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;

public class ImageWindow
extends Window {
    private static final long serialVersionUID = 1L;
    private PopupMenu controller;
    private Image buffer;
    private Graphics bufferGraphics;

    public ImageWindow(Frame f) {
        super(f);
    }

    /**
     * Skips the default clear, since paint covers the whole window.
     */
    public void update(Graphics g) {
        this.paint(g);
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public void setController(PopupMenu c) {
        this.controller = c;
    }

    public PopupMenu getController() {
        return this.controller;
    }

    public void paint(Graphics g) {
        if (Config.t == 0) {
            if (this.buffer == null) {
                this.buffer = this.createImage(this.getBounds().width, this.getBounds().height);
                this.bufferGraphics = this.buffer.getGraphics();
            }
            this.bufferGraphics.setColor(this.getBackground());
            this.bufferGraphics.fillRect(0, 0, this.getBounds().width, this.getBounds().height);
        }
        super.paint(this.bufferGraphics);
        g.drawImage(this.buffer, 0, 0, this);
    }
}
