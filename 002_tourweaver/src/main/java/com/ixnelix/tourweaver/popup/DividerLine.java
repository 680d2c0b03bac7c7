package com.ixnelix.tourweaver.popup;

import java.awt.Graphics;

public class DividerLine extends MenuItem
{
  public DividerLine()
  {
    this.itemSize.setSize(2, 2);
  }

  public void drawSeparator(Graphics g)
  {
    g.setColor(topLineColor);
    g.drawLine(0, 0, this.itemSize.width, 0);
    g.setColor(bottomLineColor);
    g.drawLine(0, 1, this.itemSize.width, 1);
  }
}
