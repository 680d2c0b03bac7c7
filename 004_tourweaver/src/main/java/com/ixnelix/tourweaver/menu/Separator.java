package com.ixnelix.tourweaver.menu;

import java.awt.Graphics;

public class Separator
extends Line {
    private static final long serialVersionUID = 1L;

    public Separator() {
        size.setSize(2, 2);
    }

    public void drawDividers(Graphics graphics) {
        graphics.setColor(Line.highlightColor);
        graphics.drawLine(0, 0, this.size.width, 0);
        graphics.setColor(Line.shadowColor);
        graphics.drawLine(0, 1, this.size.width, 1);
    }
}
