/*
 * Draws a two-pixel horizontal rule as a toggle button: a muted line above a light line, spanning
 * its width.
 */
package com.ixnelix.tourweaver.popup;

import java.awt.Graphics;
import com.ixnelix.tourweaver.ui.ToggleButton;

public class DividerLine extends ToggleButton
{
  public DividerLine()
  {
    this.size.setSize(2, 2);
  }

  public void paintContent(Graphics g)
  {
    g.setColor(mutedColor);
    g.drawLine(0, 0, this.size.width, 0);
    g.setColor(lightColor);
    g.drawLine(0, 1, this.size.width, 1);
  }
}
