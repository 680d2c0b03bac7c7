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
  int type = -1;

  Object data = null;

  Point offset = null;

  int width = 0;

  int height = 0;

  int originX = 0;

  int originY = 0;

  int srcWidth;

  int srcHeight;

  boolean dirty = false;
  private static String[] strings;

  public PixelBuffer(Object paramObject, int paramInt, String paramString)
  {
    this.data = paramObject;
    this.type = paramInt;
    this.name = paramString;
  }

  public void releaseData() {
    this.data = null;
  }

  public long getDataSize() {
    int i = (this.data instanceof byte[]) ? 1 : 0;
    if ((SceneNode.abortFlag ? 1 : 0) == 0)
    {
      if (i == 0)
        return 0L;
      i = ((byte[])this.data).length;
    }
    return i;
  }

  public void setTag(Object paramObject) {
    this.data = paramObject;
    this.dirty = true;
  }

  public boolean isReady() {
    return this.dirty;
  }

  public int[] remap(int[] paramArrayOfInt)
  {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    if (mode == 0)
    {
      if (paramArrayOfInt == null) {
        paramArrayOfInt = new int[this.width * this.height];
      }
    }
    int value = this.type;
    int limit = TYPE_IMAGE;
    if (mode == 0)
    {
      if (value == limit) {
        decodeImage(paramArrayOfInt, (byte[])this.data, this.width, this.height);
        return paramArrayOfInt;
      }
      value = this.type;
      limit = TYPE_BYTES;
      if (value != limit)
        return paramArrayOfInt;
      // Very large sources are grabbed directly instead of being resampled.
      value = this.srcWidth * this.srcHeight;
      limit = 8000000;
    }
    if (value > limit)
    {
      decodeImage(paramArrayOfInt, (byte[])this.data, this.width, this.height);
      if (mode != 0) {
        decodeSynchronized(paramArrayOfInt, (byte[])this.data, this.srcWidth, this.srcHeight);
      }
    }
    else {
      decodeSynchronized(paramArrayOfInt, (byte[])this.data, this.srcWidth, this.srcHeight);
    }
    System.gc();
    return paramArrayOfInt;
  }
  public static void decodeImage(int[] paramArrayOfInt, byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    if (paramArrayOfByte == null) return;
    Image localImage = Toolkit.getDefaultToolkit().createImage(paramArrayOfByte);
    TourUtils.waitForImage(localImage);

    PixelGrabber localPixelGrabber = new PixelGrabber(localImage, 0, 0, paramInt1, paramInt2, paramArrayOfInt, 0, paramInt1);
    try
    {
      localPixelGrabber.grabPixels();
    }
    catch (Exception localException)
    {
      Log.error(strings[2]);
      localException.printStackTrace();
    }
    catch (Error localError)
    {
      Log.error(strings[3]);
      localError.printStackTrace();
    }
  }

  public synchronized int[] decodeSynchronized(int[] paramArrayOfInt, byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    int[] arrayOfInt1 = new int[paramInt1 * paramInt2];
    Image localImage = Toolkit.getDefaultToolkit().createImage(paramArrayOfByte);

    TourUtils.waitForImage(localImage);

    PixelGrabber localPixelGrabber = new PixelGrabber(localImage, 0, 0, paramInt1, paramInt2, arrayOfInt1, 0, paramInt1);
    try
    {
      localPixelGrabber.grabPixels();
    }
    catch (Exception localException)
    {
      Log.error(this, strings[1]);
      localException.printStackTrace();
    }
    catch (Error localError)
    {
      Log.error(this, strings[0]);
    }

    resample(arrayOfInt1, paramArrayOfInt);

    arrayOfInt1 = null;
    localImage = null;
    return paramArrayOfInt;
  }

  private void resample(int[] paramArrayOfInt1, int[] paramArrayOfInt2) {
    int mode = (SceneNode.abortFlag ? 1 : 0);
    double d1 = this.srcHeight * 1.0D / this.height;
    double d2 = this.srcWidth * 1.0D / this.width;
    int j = 0;

    int i = 0;
    while (i < this.height)
    {
      for (int k = 0; k < this.width; k++) {
        try
        {
          paramArrayOfInt2[(j + k)] = paramArrayOfInt1[((int)(i * d1) * this.srcWidth + (int)(k * d2))];
        } catch (Exception localException) {
          localException.printStackTrace();
        }
        if (mode != 0) {
          break;
        }
      }
      j += this.width;
      i++;
      if (mode != 0) {
        return;
      }
    }
  }

  public Object getTag() {
    return this.data;
  }

  public void setLabel(String paramString)
  {
    this.name = paramString;
  }

  public String getLabel()
  {
    return this.name;
  }

  public void setMode(int paramInt) {
    this.originX = paramInt;
  }

  public void setQuality(int paramInt) {
    this.originY = paramInt;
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

  public void setDepth(int paramInt) {
    this.type = paramInt;
  }

  public int getStride() {
    return this.type;
  }

  public void setOffset(int paramInt) {
    this.width = paramInt;
  }

  public void setWidth(int paramInt) {
    this.height = paramInt;
  }

  public void setHeight(int paramInt)
  {
    this.srcWidth = paramInt;
  }

  public void setStride(int paramInt)
  {
    this.srcHeight = paramInt;
  }
  // Decodes the obfuscated string table.
  static {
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
