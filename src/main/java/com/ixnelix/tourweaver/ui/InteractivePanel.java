/*
 * Base component for interactive tour elements: it drops mouse, motion and key events while
 * disabled and shows or hides a popup menu on mouse presses. A host panel, when set, stands in as
 * parent, takes refresh requests and receives the cursor. handleMouse turns positions given in the
 * host's coordinates into entered, exited, moved or dragged events relative to this component,
 * using the previous position and bounds. Attributes set bounds, name, colours and mode by key,
 * while the child and image methods do nothing.
 */
package com.ixnelix.tourweaver.ui;

import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.d.TourElement;
import com.ixnelix.tourweaver.menu.MenuHost;
import com.ixnelix.tourweaver.menu.PopupMenu;
import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.popup.ImagePanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * 
* <p>标题: 基类</p>
* <p>功能描述: 基类 处理鼠标、鼠标移动和键盘事件</p>
 */
public class InteractivePanel extends Container implements MenuHost,
		TourElement {

	private static final long serialVersionUID = 1L;
	// 背景颜色
	protected Color background = null;

	// Tooltip
	protected ImagePanel tooltip = null;

	// 字体颜色
	protected Color foreground = null;
	
	/**
	 * When set, getParent returns it, refresh paints through it and setHostCursor starts from it.
	 */
	protected InteractivePanel hostPanel;

	public InteractivePanel() {
		// Enabling these events makes the process methods below receive them even with no listener
		// registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
				| AWTEvent.KEY_EVENT_MASK);
	}

	public void processMouseEvent(MouseEvent mouseevent) {
		// 如果该控件不可用则不处理鼠标事件
		if (!isEnabled()){
			return;
		}
		super.processMouseEvent(mouseevent);
		if (popup != null) {
			switch (mouseevent.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				// Focus is taken on every press so that key events reach this component; the left
				// button hides the popup and the right button shows it at the press point.
				requestFocus();
				// 鼠标按下时：左键隐藏右键菜单，右键则在鼠标位置显示右键菜单
				if ((mouseevent.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
					popup.setVisible(false);
				} else if ((mouseevent.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
					popup.showAt(this, mouseevent.getX(), mouseevent.getY());
				}
				break;
			default:
				break;
			}
		}
	}

	// 查找此控件 所属的 Panel 或 Window
	protected Component findPanel() {
		Component component = this;
		// Walks up through getParent, which returns the host panel when one is set, stopping at
		// the first Panel or Window, or at null.
		while (!(component instanceof Panel) && component != null
				&& !(component instanceof Window)) {
			component = component.getParent();
		}
		return component;
	}

	protected void setHostCursor(Cursor cursor) {
		if(hostPanel==null)
			setCursor(cursor);
		else{
			// Climbs from the host panel to its highest ancestor below the nearest Panel or Window
			// and sets the cursor there.
			Component component = hostPanel;
			while (component.getParent() != null
					&& !(component.getParent() instanceof Panel)  && !(component.getParent() instanceof Window)) {
				component = component.getParent();
			}
			component.setCursor(cursor);
		}

	}

	// 处理鼠标在控件内部的滑动事件
	public void processMouseMotionEvent(MouseEvent mouseevent) {
		if (!isEnabled()) {
			return;
		}
		super.processMouseMotionEvent(mouseevent);
	}

	// 处理键盘监听事件
	public void processKeyEvent(KeyEvent keyevent) {
		if (!isEnabled()) {
			return;
		}
		super.processKeyEvent(keyevent);
	}

	// 设置背景颜色
	public void setBackgroundColor(Color color) {
		background = color;
	}

	// 设置前景颜色
	public void setForegroundColor(Color color) {
		foreground = color;
	}
	
	public Color getBackgroundColor() {
		return background;
	}

	public void refresh() {
		// Without a host, paints straight away on this component's graphics, printing any
		// exception; with a host, the host refreshes instead.
		if(hostPanel==null){
			Graphics g = null;
			try {
				g = getGraphics();
				paint(g);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (g != null) {
					g.dispose();
				}
			}
		}else{
			hostPanel.refresh();
		}
		
	}
	
	public Container getParent() {
		if(hostPanel!=null)
			return hostPanel;
		return super.getParent();
	}

	// 设置Tooltip
	public void setImagePanel(ImagePanel tooltip) {
		this.tooltip = tooltip;
	}

	public ImagePanel getImagePanel() {
		return tooltip;
	}

	// 右键菜单
	protected PopupMenu popup = null;

	public void setPopup(PopupMenu popup) {
		this.popup = popup;
	}

	public PopupMenu getPopup() {
		return popup;
	}

	protected ActionController scriptHost = null;

	protected void runScript(String script) {
		if (scriptHost == null)
			return;
		scriptHost.inputScript(script);
	}


	int mode = 0;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Unknown names are ignored; a bounds value that does not parse leaves the bounds unchanged.
	 */
	public void addAttributes(String name, String value) {
		if (name.equals(attributeKeys[3])) {
			Rectangle bounds = TourUtils.parseRectangle(value);
			if (bounds != null)
				setBounds(bounds);
			return;
		}
		if (name.equals(attributeKeys[1])) {
			setName(value);
			return;
		}
		if (name.equals(attributeKeys[2])) {
			background = TourUtils.parseColor(value);
			return;
		}
		if (name.equals(attributeKeys[0])) {
			foreground = TourUtils.parseColor(value);
			return;
		}
		if (name.equals(attributeKeys[4])) {
			// A mode value that does not parse falls back to 0 as passed to parseIntOr.
			mode = TourUtils.parseIntOr(value, 0);
			return;
		}
	}

	public void setImage(Image image, String url) {
	}

	
	public void setScriptHost(ActionController host) {
		this.scriptHost = host;
		if(host==null)
			return;
		host.registerComponent(this);
	}

	private int previousX = 0;
	private int previousY = 0;

	/**
	 * Bounds from the previous call, against which the previous position is tested to tell whether
	 * the pointer was inside.
	 */
	private Rectangle hitBounds = new Rectangle();

	// 根据上一次记录的位置和当前位置，把事件转换成进入、离开或拖动事件后分发
	public void handleMouse(int eventId, int x, int y, int modifiers,
			int clicks) {

		Rectangle bounds = getBounds();
		// Released events skip the crossing checks. Example with bounds (10,10,50,50): from
		// outside, a move to (20,20) becomes ENTERED; a move to (70,70) becomes EXITED; a further
		// move to (80,80) is dropped, though drags outside are still passed on.
		if(eventId!= MouseEvent.MOUSE_RELEASED){
			if(previousX < hitBounds.x
					|| previousX > hitBounds.x + hitBounds.width
					|| previousY < hitBounds.y
					|| previousY > hitBounds.y + hitBounds.height)
			{
				previousX = x;
				previousY = y;
				if (x < bounds.x
						|| x > bounds.x + bounds.width
						|| y < bounds.y
						|| y > bounds.y + bounds.height) {
					if (eventId != MouseEvent.MOUSE_DRAGGED)
						return;
				}
				else
					eventId = MouseEvent.MOUSE_ENTERED;
			}
			if(previousX >= hitBounds.x
					&& previousX <= hitBounds.x + hitBounds.width
					&& previousY >= hitBounds.y
					&& previousY <= hitBounds.y + hitBounds.height)
			{
				if (x < bounds.x
						|| x > bounds.x + bounds.width
						|| y < bounds.y
						|| y > bounds.y + bounds.height)
					eventId = MouseEvent.MOUSE_EXITED;
				previousX = x;
				previousY = y;
			}
		}
		// Stored after the checks so the next call tests the previous position against these
		// bounds.
		hitBounds.setBounds(bounds);
		lastX = x;
		lastY = y;
		lastModifiers = modifiers;
		lastClickCount = clicks;
		// Coordinates become relative to this component; moved and dragged events go to
		// processMouseMotionEvent and the rest, entered and exited included, to processMouseEvent.
		MouseEvent mouseevent = new MouseEvent(this, eventId,
				System.currentTimeMillis(), modifiers, x - bounds.x, y
						- bounds.y, clicks, false);
		if (mouseevent.getID() == MouseEvent.MOUSE_MOVED) {
			processMouseMotionEvent(mouseevent);
			return;
		}
		if (mouseevent.getID() != MouseEvent.MOUSE_DRAGGED){
			processMouseEvent(mouseevent);
			return;
		}
		processMouseMotionEvent(mouseevent);
	}

	/**
	 * Last raw position, modifiers and click count given to handleMouse, kept for subclasses.
	 */
	protected int lastX = 0, lastY = 0, lastModifiers = 0, lastClickCount = 0;

	public void setHostPanel(InteractivePanel hostPanel) {
		this.hostPanel = hostPanel;
	}

	/**
	 * Has no children: the child methods do nothing, and getChild and getChildren return null.
	 */
	public void addChild(TourElement panel) {

	}

	public void removeChild(TourElement panel) {

	}

	public TourElement getChild(String name) {

		return null;
	}

	public Enumeration getChildren() {

		return null;
	}

	public void destroy() {

	}
	
	/**
	 * Built at class load; addAttributes reads the entries by index.
	 */
	private static String[] attributeKeys = {
		 decodeString(decodeChars("")),			
		 decodeString(decodeChars("")),
		 decodeString(decodeChars("")),
		 decodeString(decodeChars("")),
		 decodeString(decodeChars(""))
	 };
	    // 还原混淆过的字符串：逐字符按位置循环异或
	    private static String decodeString(char[] chars) {
	       // XORs each character in place with one of five keys picked by its position modulo 5,
	       // then interns the result.
	       for (int i = 0; i < chars.length; i++) {
	          int key;
	          switch (i % 5) {
	          case 0:
	             key = 75;
	             break;
	          case 1:
	             key = 33;
	             break;
	          case 2:
	             key = 53;
	             break;
	          case 3:
	             key = 57;
	             break;
	          default:
	             key = 53;
	             break;
	          }
	          chars[i] = (char) (chars[i] ^ key);
	       }
	       return new String(chars).intern();
	    }
    
	    /**
	     * toCharArray gives a new array, so the in-place decode never touches the literal.
	     */
	    private static char[] decodeChars(String str){
	      return str.toCharArray();
	    }

		public static boolean toggled;
	}
