/*
 * A panel that is also a scene hotspot. After the inherited enable and popup handling, each mouse
 * release over an enabled button sends listeners an ActionEvent whose command is the component's
 * name. As a hotspot it reports its layer as priority and no tooltip, and it stores the node it is
 * attached to, a shape and a scale.
 */
package com.ixnelix.tourweaver.menu;

import java.awt.AWTEventMulticaster;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import com.ixnelix.tourweaver.popup.InteractivePanel;
import com.ixnelix.tourweaver.scene.Hotspot;
import com.ixnelix.tourweaver.scene.Node;

/** A clickable button that is also a hotspot of the scene; releasing it fires an action. */
public class ImageButton extends InteractivePanel implements Hotspot {
	private static final long serialVersionUID = 1L;
	ActionListener actionListener;
	Node node;
	Shape shape;
	double scaleX = 1, scaleY = 1;

	public synchronized void addActionListener(ActionListener listener) {
		// The multicaster chains every added listener behind this single field, so one call
		// reaches them all.
		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (e.getID() != MouseEvent.MOUSE_RELEASED || !isEnabled() || actionListener == null)
			return;
		actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getName()));
	}

	public String getTooltip() {
		return null;
	}

	public int getPriority() {
		return getLayer();
	}

	public void attachTo(Node node) {
		this.node = node;
	}

	public void detachFrom(Node node) {
		if (this.node == node)
			this.node = null;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public Shape getShape() {
		return shape;
	}

	public void setScale(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
