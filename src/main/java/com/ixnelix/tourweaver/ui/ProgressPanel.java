/*
 * Draws a loading indicator: an optional background color, a centered background image, a bar
 * frame, a filled portion whose width follows a 0 to 100 percentage, and an optional text label.
 * All drawing goes to an offscreen buffer, which paint rebuilds whenever the component size
 * changes and then copies to the screen in one call. When AppSettings.variant is the same
 * reference as strings[1], the constructor builds the background image from five static byte
 * arrays joined in a fixed order, and loadImage refuses to replace it. Otherwise the image comes
 * only through loadImage, and only for the key set with setOption. The bar rectangle should be set
 * through setOption before setProgress, because the filled width is computed from barBounds.width
 * at call time.
 */
package com.ixnelix.tourweaver.ui;

import com.ixnelix.tourweaver.AppSettings;
import com.ixnelix.tourweaver.resource.ResourceHolder;
import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.parse.Log;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * <p>AWT 进度指示器面板组件，用于显示加载进度。</p>
 */
public class ProgressPanel extends Panel {

  private static final long serialVersionUID = 637030972982636344L;

  Image image;

  String imageKey = ""; // 背景图片key
  int imageWidth = 0; // 背景图片宽度
  int imageHeight = 0; // 背景图片高度

  Color frameColor; // 进度条底色
  Color progressColor; // 进度条前景色

  Rectangle barBounds = new Rectangle();
  int progressWidth = 0; // 进度条当前宽度

  Color backgroundColor; // 背景色

  public static byte[] dataBlock = null;
  /**
   * Sized in the static block to the total length of the five source arrays; it stays null when
   * any of them is null, and the constructor treats that as the failure case.
   */
  static byte[] dataBuffer = null;

  private String label = null; // 要显示的百分比字符串
  private Color textColor = new Color(51, 79, 141); // 百分比字体颜色
  private boolean showLabel = false; // 是否显示百分比

  Image buffer = null; // 双缓冲
  Graphics bufferGraphics = null; // 双缓冲Graphics

  /**
   * Decoded once at class load and picked by index: 3 to 7 are option names, 0, 2, 8 and 9 are log
   * messages, 1 is the comparison value for the variant check and 10 is the label font name.
   */
  private static String[] strings = new String[] {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars(""))
  };

  static {
    // This is a reference comparison, not equals, so it matches only when variant is the very same
    // String object as the interned strings[1].
    if (AppSettings.variant == strings[1]) {
      dataBlock = ResourceHolder.imageBytes;
      if (dataBlock!=null && TourUtils.fourthBytes!=null && TourUtils.thirdBytes!=null && TourPanel.primaryTable!=null && TourPanel.secondaryTable!=null) {
        // Allocated once for the class, so each constructor call fills the same array again with
        // the same bytes.
        dataBuffer = new byte[dataBlock.length
                              + TourUtils.fourthBytes.length
                              + TourUtils.thirdBytes.length
                              + TourPanel.primaryTable.length
                              + TourPanel.secondaryTable.length];
      } else {
        Log.warn(decryptString(toXorChars("")));
      }
    }
  }

  /**
   * 初始化一个ProgressPanel，可以通过#setImage指定进度条背景图片。
   */
  public ProgressPanel() {
    super();

    if (AppSettings.variant == strings[1]) {
      if (dataBuffer != null) {
        // The five arrays are copied back to back, and each offset is the sum of the lengths
        // before it; for example, with lengths 10, 4 and 6 for the first three arrays,
        // primaryTable starts at offset 20.
        System.arraycopy(dataBlock, 0, dataBuffer, 0, dataBlock.length);
        System.arraycopy(TourUtils.fourthBytes, 0, dataBuffer, dataBlock.length, TourUtils.fourthBytes.length);
        System.arraycopy(TourUtils.thirdBytes, 0, dataBuffer, dataBlock.length+TourUtils.fourthBytes.length, TourUtils.thirdBytes.length);
        System.arraycopy(TourPanel.primaryTable, 0, dataBuffer, dataBlock.length+TourUtils.fourthBytes.length+TourUtils.thirdBytes.length, TourPanel.primaryTable.length);
        System.arraycopy(TourPanel.secondaryTable, 0, dataBuffer, dataBlock.length+TourUtils.fourthBytes.length+TourUtils.thirdBytes.length+TourPanel.primaryTable.length, TourPanel.secondaryTable.length);
        image = Toolkit.getDefaultToolkit().createImage(dataBuffer);
        // Waiting for the load lets setImage read the real width and height rather than the -1
        // that AWT reports while an image is not yet loaded.
        TourUtils.waitForImage(image);
        this.setImage(image);
      } else {
        Log.error(this, strings[2]);
      }
    }
  }

  /**
   * 当key与背景图片key相同时，由图片数据设置背景图片。
   * @param data 图片数据
   * @param key 图片key
   */
  public void loadImage(byte[] data, String key) {
    // Data for any other key is ignored; a null key throws NullPointerException at this call.
    if (!key.equals(this.imageKey)) return;
    if (AppSettings.variant != strings[1]) {
      Image image = Toolkit.getDefaultToolkit().createImage(data);
      com.ixnelix.tourweaver.parse.TourUtils.waitForImage(image);
      this.setImage(image);
    } else {
      Log.error(this, strings[0]);
    }
  }

  /**
   * 设置进度条背景图片。
   * @param image 背景图片
   */
  public void setImage(Image image) {
    this.image = image;

    // These sizes are used only to center the image in paint.
    imageWidth = image.getWidth(this);
    imageHeight = image.getHeight(this);

    repaint();
  }

  /**
   * 设置前景、背景色等选项。
   * @param name 属性名称
   * @param value 属性值
   */
  public void setOption(String name, String value) {
    if (name.equals(strings[6])) {
      if (value==null) return;
      backgroundColor = TourUtils.parseColor(value);
    } else if (name.equals(strings[3])) {
      this.imageKey = value; // 直接保存背景图片key
    } else if (name.equals(strings[4])) {
      if (value==null) return;
      progressColor = TourUtils.parseColor(value);
    } else if (name.equals(strings[7])) {
      if (value==null) return;
      frameColor = TourUtils.parseColor(value);
    } else if (name.equals(strings[5])) {
      // A null value keeps the previous rectangle.
      if (value!=null)
        barBounds = TourUtils.parseRectangle(value);
    }
  }

  /**
   * 设置进度条长度。
   * @param progress 进度百分比
   */
  public void setProgress(int progress) {
    if (progress < 0) {
      progress = 0;
      Log.warn(this, strings[9]);
    }

    if (progress > 100) {
      progress = 100;
      Log.warn(this, strings[8]);
    }

    // For example, progress 37 on a 200-pixel bar gives (int)(0.37 * 200) = 74 pixels; the width
    // is fixed now, so a later change to barBounds does not rescale it.
    progressWidth = (int) ((progress / 100d) * barBounds.width);
    // The label becomes the bare number, so this overwrites any text given through setLabel.
    this.label = progress + "";

    repaint();
  }

  /**
   * 重写父组件update，直接调用paint（避免闪烁）。
   */
  public void update(Graphics g) {
    // Skipping the default clear-to-background avoids flicker, because paint covers the whole area
    // from its buffer.
    paint(g);
  }

  /**
   * 重写父组件paint，绘制进度条。
   * <ol>
   * <li>绘制背景色。</li>
   * <li>绘制背景图片。</li>
   * <li>绘制进度条底色（frameColor）</li>
   * <li>绘制进度条（progressColor）。</li>
   * <li>绘制百分比。</li>
   * </ol>
   */
  public void paint(Graphics g) {
    // Only the width and height are used; drawing into the buffer starts at 0,0.
    Rectangle clip = this.getBounds();

    // The buffer is rebuilt on first paint or after any size change, and the old Graphics is
    // disposed first.
    if (buffer == null || buffer.getWidth(this) != clip.width || buffer.getHeight(this) != clip.height) {
      if (bufferGraphics != null) bufferGraphics.dispose();
      buffer = createImage(clip.width, clip.height);
      if (buffer!=null) bufferGraphics = buffer.getGraphics();
    }

    // createImage returns null while the component is not displayable, so nothing is drawn until
    // it is.
    if (bufferGraphics == null) return;

    if (backgroundColor != null) {
      bufferGraphics.setColor(backgroundColor);
      bufferGraphics.fillRect(0, 0, clip.width, clip.height);
    }

    // When the image is larger than the panel the offsets turn negative, and the image is cropped
    // equally on both sides.
    if (image != null)
      bufferGraphics.drawImage(image, (clip.width - imageWidth) / 2,
                               (clip.height - imageHeight) / 2, this);

    if (frameColor != null) {
      bufferGraphics.setColor(frameColor);
      bufferGraphics.fillRect(barBounds.x, barBounds.y, barBounds.width,
                              barBounds.height);
    }

    if (progressColor != null) {
      bufferGraphics.setColor(progressColor);
      bufferGraphics.fillRect(barBounds.x, barBounds.y, progressWidth,
                              barBounds.height);
    }

    if (showLabel && label!=null && textColor!=null) {
      bufferGraphics.setColor(textColor);
      bufferGraphics.setFont(new Font(strings[10], Font.PLAIN, 13));
      // The text is drawn with its baseline 8 pixels above the bar's top edge.
      bufferGraphics.drawString(label, barBounds.x, barBounds.y - 8);
    }

    if (buffer != null) g.drawImage(buffer, 0, 0, this);
  }

  /**
   * 释放资源。
   */
  public void releaseResources() {
    // With buffer set to null, the next paint creates a fresh buffer and Graphics.
    if (bufferGraphics != null) bufferGraphics.dispose();
    buffer = null;

    image = null; // 释放背景图片引用
  }

  /**
   * 获取进度条上显示的文字。
   * @return 进度条上显示的文字
   */
  public String getLabel() {
    return label;
  }

  /**
   * 设置进度条上显示的文字。
   * @param label 文字
   */
  public void setLabel(String label) {
    this.label = label;

    repaint();
  }

  /**
   * 获取百分比文字颜色。
   * @return 颜色值。
   */
  public Color getTextColor() {
    return textColor;
  }

  /**
   * 设置百分比文字颜色。
   * @param textColor 颜色值。
   */
  public void setTextColor(Color textColor) {
    this.textColor = textColor;

    repaint();
  }

  /**
   * 是否显示百分比。
   * @return 是否显示百分比。
   */
  public boolean isShowLabel() {
    return showLabel;
  }

  /**
   * 设置是否显示百分比。
   * @param showLabel 是否显示百分比。
   */
  public void setShowLabel(boolean showLabel) {
    // Unlike the other setters this one does not repaint, so the change shows at the next paint.
    this.showLabel = showLabel;
  }

  /**
   * Decodes in place by XOR-ing each character with one of five fixed keys chosen by its index
   * modulo 5, so the argument array is overwritten. Interning the result lets the reference
   * comparisons against AppSettings.variant match equal text.
   */
  private static String decryptString(char[] data) {
    int i = 0;
    while (i < data.length) {
      char character = data[i];
      switch (i % 5) {
        case 0:
          character = (char) (character ^ '\013');
          break;
        case 1:
          character = (char) (character ^ '\035');
          break;
        case 2:
          character = (char) (character ^ 'Y');
          break;
        case 3:
          character = (char) (character ^ '$');
          break;
        default:
          character = (char) (character ^ 'f');
          break;
      }
      data[i] = character;
      i++;
    }
    return new String(data).intern();
  }

  // 单字符的字符串先额外异或 0x66，较长的原样返回
  private static char[] toXorChars(String str) {
    char[] data = str.toCharArray();
    int length;
    // The loop never repeats: any length other than 1 returns at once, and reaching the condition
    // means the length is 1.
    do {
      length = data.length;
      if (length != 1) {
        return data;
      }
    } while (length == 0);
    data[0] = (char) (data[0] ^ 102);
    return data;
  }

}
