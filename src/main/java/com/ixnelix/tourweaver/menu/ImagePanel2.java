/*
 * Holds a center image and a thumbnail whose names come from two attributes, and paints the center
 * image centered in a panel area fixed by setPanelSize. The path is: addAttributes records the
 * expected names, setImage matches each delivered image against them, and paint draws the
 * background, the centered image, an optional overlay strip and a border, in that order, so later
 * layers cover earlier ones.
 */
package com.ixnelix.tourweaver.menu;

import java.awt.Graphics;
import java.awt.Image;

public class ImagePanel2 extends BasePanel {
	private static final long serialVersionUID = -1988314044089188561L;
	/**
	 * Read only by paint; setShowOverlay and setDrawOverlay both write this same flag.
	 */
	boolean showOverlay = true;
	Image centerImage;
	Image thumbImage;
	String centerImageName;
	String thumbImageName;
	/**
	 * Cached by setImage when the center image arrives, so paint need not query the image each
	 * time.
	 */
	int centerImageWidth = 0;
	int centerImageHeight = 0;
	/**
	 * Set only through setPanelSize; until then paint fills and centers within a zero-sized area.
	 */
	int panelWidth = 0;
	int panelHeight = 0;

	private static String[] attributeKeys;

	public void setShowOverlay(boolean anOverlay) {
		this.showOverlay = anOverlay;
	}

	/**
	 * Drops both image references after the base class cleanup; paint then skips the center image.
	 */
	public void destroy() {
		super.destroy();
		this.thumbImage = null;
		this.centerImage = null;
	}

	public void setDrawOverlay(boolean anOverlay) {
		this.showOverlay = anOverlay;
	}

	/**
	 * Index 0 of attributeKeys names the center image and index 1 the thumbnail; other keys are
	 * left to the base class only.
	 */
	public void addAttributes(String key, String value) {
		super.addAttributes(key, value);
		if (key.equals(attributeKeys[0])) {
			this.centerImageName = value;
			return;
		}

		if (key.equals(attributeKeys[1]))
			this.thumbImageName = value;
	}

	/**
	 * One picture can fill both slots when its uri matches both names; only a center match
	 * triggers a refresh.
	 */
	public void setImage(Image picture, String uri)
  {
    super.setImage(picture, uri);
    
    if (uri.equals(this.thumbImageName))
    {
      this.thumbImage = picture;
    }
    
    if (uri.equals(this.centerImageName))
    {
      this.centerImage = picture;
      // Image.getWidth and getHeight return -1 while the size is not yet known, and that value is
      // cached as is.
      this.centerImageWidth = picture.getWidth(this);
      this.centerImageHeight = picture.getHeight(this);
      refresh();
    }
  }
	
	public void setPanelSize(int width, int height) {
		this.panelWidth = width;
		this.panelHeight = height;
	}
	
  public void paint(Graphics g) {
		if (this.backgroundColor != null) {
			g.setColor(this.backgroundColor);
			g.fillRect(0, 0, this.panelWidth, this.panelHeight);
		}
		// For a 400x300 panel and a 200x100 image the image is drawn at (100, 100); a larger image
		// gets negative offsets and overhangs both sides equally.
		if (this.centerImage != null) {
			g.drawImage(this.centerImage, (this.panelWidth - this.centerImageWidth) / 2,
					(this.panelHeight - this.centerImageHeight) / 2, this.centerImageWidth,
					this.centerImageHeight, this);
		}
    if (this.showOverlay) {
	  if (this.overlayImage != null) {
	    // copies the source rectangle of the overlay image just below the panel area
	    g
	        .drawImage(this.overlayImage, 1, this.panelHeight + 2, 
	            this.srcRight - this.srcLeft + 1, this.srcBottom - this.srcTop + this.panelHeight + 2, this.srcLeft, this.srcTop, this.srcRight, this.srcBottom, this);
      }
    }

    // Uses the component's real bounds rather than panelWidth and panelHeight, so the border
    // follows the actual size.
    if (this.borderColor != null) {
      g.setColor(this.borderColor);
      g.drawRect(0, 0, getBounds().width - 1, getBounds().height - 1);
    }
  }
	
	// decodes the attribute keys
	static {
		String[] sources = { "", "" };
		String[] decoded = new String[sources.length];
		// Each character is XORed with one of five keys picked by its position modulo 5, and the
		// result is interned.
		for (int n = 0; n < sources.length; n++) {
			char[] chars = sources[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 35;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 113;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		attributeKeys = decoded;
	}
}
