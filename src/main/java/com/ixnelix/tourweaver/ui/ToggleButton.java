/*
 * A painted button that sizes itself from its text and padding, highlights while the mouse is over
 * it, and on mouse release passes its action command to runScript and to any ActionListeners.
 * Mouse events arrive through processMouseEvent, which forwards them to handleMouse after the
 * superclass has processed them. When the button is selectable and not momentary, each release
 * flips the selected state, which is shown as a check mark left of the text. Momentary buttons
 * draw an arrow on the right instead and never toggle. setText recomputes size and reports the new
 * width to a PopupMenu parent.
 */
package com.ixnelix.tourweaver.ui;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import com.ixnelix.tourweaver.menu.PopupMenu;
import com.ixnelix.tourweaver.popup.InteractivePanel;

/**
 * 本类用于绘制按钮界面。
 */
public class ToggleButton extends InteractivePanel {

  private static final long serialVersionUID = 6441198024214767995L;

  /**
   * 按钮文字。
   */
  protected String text = null;

  /**
   * 文字字体。
   */
  protected Font font;

  /**
   * 字体相关信息。
   */
  protected FontMetrics fontMetrics;

  /**
   * 按钮是否显示箭头；为真时点击不切换选中状态。
   */
  private boolean momentary = false;

  /**
   * 按钮是否选中。
   */
  private boolean selected = false;

  /**
   * 按钮是否可以被选中。
   */
  private boolean selectable = false;

  /**
   * 鼠标经过时按钮颜色。
   */
  protected static Color hoverColor = new Color(187, 174, 244);

  /**
   * 默认按钮颜色。
   */
  protected static Color normalColor = new Color(205, 205, 205);

  /**
   * 深灰色。
   */
  protected static Color darkColor = new Color(100, 100, 100);

  /**
   * 浅灰色。
   */
  protected static Color lightColor = new Color(235, 235, 235);

  /**
   * 中灰色。
   */
  protected static Color mutedColor = new Color(150, 150, 150);

  /**
   * 边距。
   */
  Insets padding = new Insets(1, 1, 1, 1);

  /**
   * 动作命令。
   */
  private String actionCommand = null;

  /**
   * 按钮尺寸。
   */
  protected Dimension size = new Dimension(1, 1);

  /**
   * ActionListener 命令接口。
   */
  ActionListener actionListener;

  /**
   * 字体。
   */
  private static String fontName = decryptString("".toCharArray());

  /**
   * 构造方法，使用空字符串作为按钮文字，并且不显示箭头。
   */
  public ToggleButton() {
    this("", false);
  }

  /**
   * 构造方法，不显示箭头。
   *
   * @param text 按钮文字
   */
  public ToggleButton(String text) {
    this(text, false);
  }

  /**
   * 构造方法。
   *
   * @param text 按钮文字
   * @param momentary 是否显示箭头，为真时点击不切换选中状态
   */
  public ToggleButton(String text, boolean momentary) {
    super();

    // A null text becomes empty, so stringWidth and drawString never receive null from the
    // constructor.
    if (text == null) {
      text = "";
    }

    // 设置按钮是否显示箭头
    this.momentary = momentary;

    // 设置文字
    this.text = text;

    // 设置边距
    padding.right = 20;
    // A right padding of 20 puts a momentary arrow between 10 and 5 pixels from the right edge; a
    // left padding of 15 puts the check mark between x 2 and x 8.
    padding.left = 15;
    padding.top = 5;
    padding.bottom = 5;

    // 设置背景色
    setBackground(normalColor);

    // 获取字体尺寸信息
    font = new Font(fontName, Font.PLAIN, 12);
    // fontMetrics must be set before updateSize, which measures the text with it.
    fontMetrics = this.getFontMetrics(font);

    // 更新尺寸
    updateSize();

    // 启用鼠标事件
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  /**
   * 获取按钮文字。
   *
   * @return 按钮文字
   */
  public String getText() {
    return text;
  }

  /**
   * 计算按钮尺寸，按钮尺寸随按钮文字长度变长。
   */
  private void updateSize() {
    // For example, paddings of 15 and 20, a text 60 pixels wide and a font height of 15 give 95 by
    // 25.
    Dimension bounds = new
        Dimension(padding.left + padding.right +
                  fontMetrics.stringWidth(text),
                  padding.top + padding.bottom +
                  fontMetrics.getHeight());

    // Only the width is tested, so a narrower result keeps the old size, height included, and the
    // button never narrows after setText.
    if (bounds.width < size.width) {
      return; // 最小尺寸不变
    } else {
      // This changes size in place; getPreferredSize returns this same object, so holders of it
      // see the update.
      size.setSize(bounds);
    }
  }

  /**
   * 获取按钮是否可以被选中。
   * @return 逻辑值
   */
  public boolean isSelectable() {
    return selectable;
  }

  /**
   * 设置按钮是否可以被选中。
   * @param selectable 逻辑值
   */
  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  /**
   * 设置按钮是否选中。
   * @param selected 逻辑值
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * The constructor's event mask makes mouse events reach this method, and each one then goes to
   * handleMouse as well.
   */
  public void processMouseEvent(MouseEvent e) {
    super.processMouseEvent(e);
    handleMouse(e);
  }

  /**
   * 获取动作命令。
   * @return 动作命令
   * @see java.awt.Button#getActionCommand
   */
  public String getActionCommand() {
    return actionCommand;
  }

  /**
   * 处理鼠标事件。
   * @param e 鼠标事件
   */
  protected void handleMouse(MouseEvent e) {
    if (!isEnabled()) {
      return;
    }

    if (e.getID() == MouseEvent.MOUSE_ENTERED) {
      setBackground(hoverColor);
      repaint();
      return;
    }

    // Any release over the component fires; presses and clicks fall through to the final repaint.
    if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      // 是否响应选中状态
      if (!momentary && selectable) {
        selected = !selected;
      }
      // The script call runs before listeners are notified, and both get the same command, which
      // may be null.
      runScript(actionCommand);
      fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
      repaint();
      return;
    }

    if (e.getID() == MouseEvent.MOUSE_EXITED) {
      setBackground(normalColor);
    }

    // Exit restores the normal color; every other event type that reaches here only repaints.
    repaint();
  }

  /**
   * 设置动作命令。
   * @param actionCommand 动作命令
   * @see java.awt.Button#setActionCommand
   */
  public void setActionCommand(String actionCommand) {
    this.actionCommand = actionCommand;
  }

  /**
   * 获取按钮是否显示箭头。
   * @return 逻辑值
   */
  public boolean isMomentary() {
    return momentary;
  }

  public void paint(Graphics g) {
    paintOverlay(g);
    // paintContent fills the rectangle given by size, so overlay drawing inside that area is
    // painted over; super.paint draws last.
    paintContent(g);
    super.paint(g);
  }

  /**
   * 可重写，在按钮绘制之前执行其他绘制。
   * @param g Graphics 类的子类的实例。
   */
  public void paintOverlay(Graphics g) {}

  /**
   * 用于绘制按钮逻辑。
   * @param g Graphics 类的子类的实例。
   */
  public void paintContent(Graphics g) {
    int textBase = 0;

    // 绘制按钮底色
    g.setColor(getBackground());
    g.fillRect(0, 0, size.width, size.height);

    // 设置按钮文字颜色
    g.setColor(getForeground());

    // 设置按钮文字大小
    g.setFont(font);

    // 文字基线
    textBase = size.height - fontMetrics.getDescent() - padding.bottom;

    // 加上左边距绘制按钮文字
    g.drawString(text, padding.left, textBase);

    // 如果是否选中，在左侧标记选中标记
    if (selected) {
      // The mark sits 10 pixels left of where the text starts, and each stroke is drawn twice, one
      // pixel apart, to make it two pixels thick.
      int left = padding.left - 10;

      g.setColor(Color.black);

      // 绘制 '√' 号型标记
      g.drawLine(left - 3, textBase - 4, left, textBase - 1);
      g.drawLine(left - 3, textBase - 5, left, textBase - 2);
      g.drawLine(left, textBase - 1, left + 3, textBase - 8);
      g.drawLine(left, textBase - 2, left + 3, textBase - 9);
    }

    // 需要时在右侧绘制箭头标记
    if (momentary) {
      // 按钮箭头
      int arrowX = size.width - padding.right;

      // These points make a triangle pointing right: a 10-pixel vertical edge at arrowX+10 and a
      // tip 5 pixels further out at mid-height.
      int[] x = {
          arrowX + 10,
          arrowX + 10,
          arrowX + 15};

      int[] y = {
          textBase,
          textBase - 10,
          textBase - 5};

      g.setColor(Color.black);

      g.fillPolygon(x, y, 3);
    }

  }

  public Dimension getPreferredSize() {
    // Returns the live size object, not a copy.
    return size;
  }

  /**
   * 增加事件监听器。
   * 增加一个监听器，用于接受由于按钮按下而生成的动作事件。
   * @param listener 将要接收动作的事件侦听器。
   * @see #removeActionListener
   */
  public synchronized void addActionListener(ActionListener listener) {
    // The multicaster chains listeners, so one field holds any number of them; synchronized keeps
    // add, remove and fire from interleaving.
    actionListener = AWTEventMulticaster.add(actionListener, listener);
  }

  /**
   * 移除事件监听器。
   *
   * @param listener the listener being removed
   * @see #addActionListener
   */
  public synchronized void removeActionListener(ActionListener listener) {
    actionListener = AWTEventMulticaster.remove(actionListener, listener);
  }

  /**
   * 处理事件，在按钮事件调用访问。使用多点广播，参见AWTEventMulticaster。
   * @param e 事件对象
   */
  public synchronized void fireActionPerformed(ActionEvent e) {
    if (actionListener == null) {
      return;
    }
    actionListener.actionPerformed(e);
  }

  /**
   * 设置按钮新标题。
   * @param title 新标题
   */
  public void setText(String title) {
    text = title; // 设置按钮新标题
    updateSize(); // 更新按钮尺寸

    // 调整父组件布局
    Container parent = this.getParent();
    // Only a PopupMenu parent is told the new width; other containers are left as they are.
    if (parent != null) {
      // 是否为排列容器
      if (parent instanceof PopupMenu) {
        ( (PopupMenu) parent).setMinWidth(size.width);
      }
    }

    // 重绘按钮
    repaint();
  }

  /**
   * Decodes in place by XOR-ing each character with one of five fixed keys chosen by its index
   * modulo 5, and interns the result; here it produces the font name once at class load.
   */
  private static String decryptString(char[] data) {
    int i = 0;
    while (i < data.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 67;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 4;
          break;
        default:
          key = 75;
          break;
      }
      data[i] = (char) (data[i] ^ key);
      i++;
    }
    return new String(data).intern();
  }
}
