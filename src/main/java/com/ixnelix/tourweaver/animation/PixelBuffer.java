/*
 * Holds one image's encoded bytes with a target size and a source size, and turns them into an int
 * pixel array through remap. TYPE_IMAGE data is grabbed straight at the target size. TYPE_BYTES
 * data is decoded at source size and shrunk by nearest-neighbour resampling, unless the source is
 * over eight million pixels. setOffset, setWidth, setHeight and setStride fill width, height,
 * srcWidth and srcHeight, and all four must be set before remap. SceneNode.abortFlag, read afresh
 * in several methods, switches them onto a shorter path.
 */
package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.render.PixelSink;
import com.ixnelix.tourweaver.scene.SceneNode;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

class PixelBuffer
  implements PixelSink
{
  public static final int TYPE_IMAGE = 1;
  public static final int TYPE_BYTES = 2;
  String name = "";
  /**
   * TYPE_IMAGE or TYPE_BYTES for remap; any other value leaves the pixels undecoded.
   */
  int type = -1;

  /**
   * The encoded image bytes; remap casts it to byte[].
   */
  Object data = null;

  Point offset = null;

  /**
   * Size of the pixel array remap fills; srcWidth and srcHeight are the size the bytes decode to.
   */
  int width = 0;

  int height = 0;

  int originX = 0;

  int originY = 0;

  int srcWidth;

  int srcHeight;

  /**
   * Set only by setTag and never cleared; isReady reports it.
   */
  boolean dirty = false;
  private static String[] strings;

  public PixelBuffer(Object data, int type, String name)
  {
    this.data = data;
    this.type = type;
    this.name = name;
  }

  public void releaseData() {
    this.data = null;
  }

  /**
   * Without abortFlag, gives the length of a byte[] tag (a 3000-byte array gives 3000) and 0 for
   * anything else; with it, gives 1 for a byte[] and 0 otherwise.
   */
  public long getDataSize() {
    int size = (this.data instanceof byte[]) ? 1 : 0;
    if ((SceneNode.abortFlag ? 1 : 0) == 0)
    {
      if (size == 0)
        return 0L;
      size = ((byte[])this.data).length;
    }
    return size;
  }

  public void setTag(Object data) {
    this.data = data;
    this.dirty = true;
  }

  public boolean isReady() {
    return this.dirty;
  }

  public int[] remap(int[] pixels)
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    if (mode == 0)
    {
      if (pixels == null) {
        // Allocated at width times height when the caller passes none.
        pixels = new int[this.width * this.height];
      }
    }
    int value = this.type;
    int limit = TYPE_IMAGE;
    if (mode == 0)
    {
      if (value == limit) {
        decodeImage(pixels, (byte[])this.data, this.width, this.height);
        return pixels;
      }
      value = this.type;
      limit = TYPE_BYTES;
      if (value != limit)
        return pixels;
      // Very large sources are grabbed directly instead of being resampled.
      value = this.srcWidth * this.srcHeight;
      limit = 8000000;
    }
    // Example: 4000 by 2500 is 10,000,000, over the limit, so decodeImage is used; 2000 by 1000 is
    // 2,000,000 and goes through resampling.
    if (value > limit)
    {
      decodeImage(pixels, (byte[])this.data, this.width, this.height);
      if (mode != 0) {
        decodeSynchronized(pixels, (byte[])this.data, this.srcWidth, this.srcHeight);
      }
    }
    else {
      decodeSynchronized(pixels, (byte[])this.data, this.srcWidth, this.srcHeight);
    }
    System.gc();
    return pixels;
  }
  /**
   * Copies the top-left width by height pixels of the decoded image into pixels with scanline
   * width, without scaling. Null bytes leave pixels untouched, and a failed grab is logged with
   * its stack trace.
   */
  public static void decodeImage(int[] pixels, byte[] bytes, int width, int height) {
    if (bytes == null) return;
    Image image = Toolkit.getDefaultToolkit().createImage(bytes);
    TourUtils.waitForImage(image);

    PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
    try
    {
      grabber.grabPixels();
    }
    catch (Exception exception)
    {
      Log.error(strings[2]);
      exception.printStackTrace();
    }
    catch (Error error)
    {
      Log.error(strings[3]);
      error.printStackTrace();
    }
  }

  /**
   * Grabs the whole srcWidth by srcHeight image into a scratch array, then resamples it into
   * pixels; an Error from the grab is only logged.
   */
  public synchronized int[] decodeSynchronized(int[] pixels, byte[] bytes, int width, int height)
  {
    int[] sourcePixels = new int[width * height];
    Image image = Toolkit.getDefaultToolkit().createImage(bytes);

    TourUtils.waitForImage(image);

    PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, sourcePixels, 0, width);
    try
    {
      grabber.grabPixels();
    }
    catch (Exception exception)
    {
      Log.error(this, strings[1]);
      exception.printStackTrace();
    }
    catch (Error error)
    {
      Log.error(this, strings[0]);
    }

    resample(sourcePixels, pixels);

    sourcePixels = null;
    image = null;
    return pixels;
  }

  private void resample(int[] source, int[] target) {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    // Steps of source pixels per target pixel. Example: source 4000 by 2000 to target 1000 by 500
    // gives steps of 4.0, so target (10, 3) reads source row 12, column 40, index 12 * 4000 + 40 =
    // 48040.
    double rowStep = this.srcHeight * 1.0D / this.height;
    double columnStep = this.srcWidth * 1.0D / this.width;
    int rowStart = 0;

    int y = 0;
    while (y < this.height)
    {
      for (int x = 0; x < this.width; x++) {
        try
        {
          target[(rowStart + x)] = source[((int)(y * rowStep) * this.srcWidth + (int)(x * columnStep))];
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        // With abortFlag set, only the first pixel is written.
        if (mode != 0) {
          break;
        }
      }
      rowStart += this.width;
      y++;
      if (mode != 0) {
        return;
      }
    }
  }

  public Object getTag() {
    return this.data;
  }

  public void setLabel(String name)
  {
    this.name = name;
  }

  public String getLabel()
  {
    return this.name;
  }

  public void setMode(int originX) {
    this.originX = originX;
  }

  public void setQuality(int originY) {
    this.originY = originY;
  }

  public int getMode() {
    return this.originX;
  }

  public int getQuality() {
    return this.originY;
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  public void setDepth(int type) {
    this.type = type;
  }

  /**
   * Returns the type, as set by setDepth or the constructor.
   */
  public int getStride() {
    return this.type;
  }

  public void setOffset(int width) {
    this.width = width;
  }

  public void setWidth(int height) {
    this.height = height;
  }

  public void setHeight(int srcWidth)
  {
    this.srcWidth = srcWidth;
  }

  public void setStride(int srcHeight)
  {
    this.srcHeight = srcHeight;
  }
  // Decodes the obfuscated string table.
  static {
    // Builds the four log messages read by decodeImage and decodeSynchronized.
    String[] arrayOfString = new String[4];
    char[] arrayOfChar = "".toCharArray();
    int i = 0;
    if (arrayOfChar.length > 0) do
    {
      int j;
      switch (i % 5)
      {
      case 0:
        j = 13;
        break;
      case 1:
        j = 82;
        break;
      case 2:
        j = 99;
        break;
      case 3:
        j = 111;
        break;
      default:
        j = 118;
      }
      arrayOfChar[i] = (char) (arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    arrayOfString[0] = new String(arrayOfChar).intern();

    arrayOfChar = "".toCharArray();
    i = 0;
    if (arrayOfChar.length > 0) do
    {
      int j;
      switch (i % 5)
      {
      case 0:
        j = 13;
        break;
      case 1:
        j = 82;
        break;
      case 2:
        j = 99;
        break;
      case 3:
        j = 111;
        break;
      default:
        j = 118;
      }
      arrayOfChar[i] = (char) (arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    arrayOfString[1] = new String(arrayOfChar).intern();

    arrayOfChar = "".toCharArray();
    i = 0;
    if (arrayOfChar.length > 0) do
    {
      int j;
      switch (i % 5)
      {
      case 0:
        j = 13;
        break;
      case 1:
        j = 82;
        break;
      case 2:
        j = 99;
        break;
      case 3:
        j = 111;
        break;
      default:
        j = 118;
      }
      arrayOfChar[i] = (char) (arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    arrayOfString[2] = new String(arrayOfChar).intern();

    arrayOfChar = "".toCharArray();
    i = 0;
    if (arrayOfChar.length > 0) do
    {
      int j;
      switch (i % 5)
      {
      case 0:
        j = 13;
        break;
      case 1:
        j = 82;
        break;
      case 2:
        j = 99;
        break;
      case 3:
        j = 111;
        break;
      default:
        j = 118;
      }
      arrayOfChar[i] = (char) (arrayOfChar[i] ^ j);
      i++;
    }
    while (i < arrayOfChar.length);
    arrayOfString[3] = new String(arrayOfChar).intern();
    strings = arrayOfString;
  }
}
