/*
 * Panel that paints a background fill, one image centred on the panel, a slice of the overlay
 * image and a border. addAttributes stores two source URLs under keys from the strings table, and
 * setImage routes a loaded image to a slot by comparing its URL against those sources. When
 * Config.altFlow is set, the first key fills altSrc, an image whose URL equals altSrc becomes the
 * main image, and paint draws only the border.
 */
package com.ixnelix.tourweaver.ui;

import java.awt.Graphics;
import java.awt.Image;
import com.ixnelix.tourweaver.menu.BasePanel;
import com.ixnelix.tourweaver.popup.Config;

public class ImageSpot extends BasePanel
{
  private static final long serialVersionUID = -1988314044089188561L;
  Image image;
  String imageSrc;
  Image altImage;
  String altSrc;
  boolean visible = true;

  /**
   * Set from Image.getWidth and getHeight, which return -1 while the size is still unknown.
   */
  int imageWidth = 0;

  int imageHeight = 0;

  /**
   * Set only by setPanelSize; centring and the background fill use these values, while the border
   * uses getBounds.
   */
  int width = 0;

  int height = 0;
  private static String[] strings;

  /**
   * Does the same as setVisibleFlag; the flag only gates drawing of the overlay.
   */
  public void setVisibility(boolean visible) {
    this.visible = visible;
  }

  public void destroy() {
    super.destroy();
    this.altImage = null;
    this.image = null;
  }

  public void setVisibleFlag(boolean visible)
  {
    this.visible = visible;
  }
  public void addAttributes(String name, String value) {
    boolean bool = Config.altFlow;
    super.addAttributes(name, value);
    boolean matched = name.equals(strings[0]);
    if (!bool)
    {
      if (matched)
      {
        this.imageSrc = value;
        return;
      }
      matched = name.equals(strings[1]);
    }
    if (matched)
    {
      this.altSrc = value;
    }
  }

  /**
   * Calls equals on url, so url must be non-null, and image must be non-null whenever url matches
   * the main source.
   */
  public void setImage(Image image, String url) {
    super.setImage(image, url);
    boolean matched = url.equals(this.altSrc);
    if (!Config.altFlow)
    {
      if (matched)
      {
        this.altImage = image;
      }
      matched = url.equals(this.imageSrc);
    }
    if (matched)
    {
      this.image = image;
      this.imageWidth = image.getWidth(this);
      this.imageHeight = image.getHeight(this);
      // Runs after the size is stored, so the refresh sees the new dimensions.
      refresh();
    }
  }

  public void setPanelSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public void paint(Graphics g)
  {
    boolean bool = Config.altFlow;
    if (!bool)
    {
      if (this.backgroundColor != null)
      {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.width, this.height);
      }
    }
    if (!bool)
    {
      if (this.image != null)
      {
        // For example, a 200x100 panel and a 120x60 image give a top-left corner of (40, 20).
        g.drawImage(this.image, (this.width - this.imageWidth) / 2, (this.height - this.imageHeight) / 2, this.imageWidth, this.imageHeight, this);
      }
    }
    if (!bool)
    {
      if (this.visible)
      {
        if (this.overlayImage != null)
        {
          // Copies the source rectangle srcLeft..srcRight by srcTop..srcBottom to x=1, y=height+2.
          // For example, a source of (0,0)-(10,10) with height 100 lands at (1,102)-(11,112).
          g.drawImage(this.overlayImage, 1, this.height + 2, this.srcRight - this.srcLeft + 1, this.srcBottom - this.srcTop + this.height + 2, this.srcLeft, this.srcTop, this.srcRight, this.srcBottom, this);
        }
      }
    }
    if (this.borderColor != null)
    {
      g.setColor(this.borderColor);
      // Subtracting 1 keeps the outline within the component's width and height.
      g.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
    }
  }
  // Decodes the obfuscated string table.
  static {
    // Fills the two keys that addAttributes compares attribute names against.
    String[] arrayOfString = new String[2];
    char[] arrayOfChar = "".toCharArray();
    int i = 0;
    while (i < arrayOfChar.length)
    {
      int j;
      switch (i % 5)
      {
      case 0:
        j = 114;
        break;
      case 1:
        j = 72;
        break;
      case 2:
        j = 65;
        break;
      case 3:
        j = 107;
        break;
      default:
        j = 37;
      }
      arrayOfChar[i] = (char) (arrayOfChar[i] ^ j);
      i++;
    }
    arrayOfString[0] = new String(arrayOfChar).intern();

    arrayOfChar = "".toCharArray();
    i = 0;
    while (i < arrayOfChar.length)
    {
      int j;
      switch (i % 5)
      {
      case 0:
        j = 114;
        break;
      case 1:
        j = 72;
        break;
      case 2:
        j = 65;
        break;
      case 3:
        j = 107;
        break;
      default:
        j = 37;
      }
      arrayOfChar[i] = (char) (arrayOfChar[i] ^ j);
      i++;
    }
    arrayOfString[1] = new String(arrayOfChar).intern();
    strings = arrayOfString;
  }
}
