/*
 * Menu divider two pixels high, drawn as a muted line with a light line under it across the full
 * width, which gives an etched look.
 */
package com.ixnelix.tourweaver.menu;

import java.awt.Graphics;
import com.ixnelix.tourweaver.ui.ToggleButton;

public class Separator
extends ToggleButton {
    private static final long serialVersionUID = 1L;

    public Separator() {
        size.setSize(2, 2);
    }

    public void paintContent(Graphics graphics) {
        graphics.setColor(ToggleButton.mutedColor);
        graphics.drawLine(0, 0, this.size.width, 0);
        graphics.setColor(ToggleButton.lightColor);
        graphics.drawLine(0, 1, this.size.width, 1);
    }
}
