package com.ixnelix.tourweaver.menu;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;
import com.ixnelix.tourweaver.d.TourElement;
import com.ixnelix.tourweaver.popup.InteractivePanel;

/** Base of the list and grid panels: keeps the items in order and the size their layout needs. */
public class ContainerBase extends InteractivePanel {
	private static final long serialVersionUID = 1L;
	protected Vector children = new Vector();
	Dimension contentSize = new Dimension();

	public Enumeration elements() {
		return children.elements();
	}

	public Enumeration getChildren() {
		return elements();
	}

	public void addChild(TourElement element) {
		if (!(element instanceof Component))
			return;
		children.addElement(element);
		add((Component) element);
	}

	public void removeChild(TourElement element) {
		if (!children.removeElement(element))
			return;
		remove((Component) element);
	}

	public TourElement getChild(String name) {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			TourElement element = (TourElement) e.nextElement();
			if (name != null && name.equals(element.getName()))
				return element;
		}
		return null;
	}

	// The size the laid-out items take, which may be larger than the visible bounds.
	public void setContentSize(int width, int height) {
		contentSize.setSize(width, height);
	}
}
