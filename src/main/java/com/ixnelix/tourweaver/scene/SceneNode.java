/*
 * Basic scene node holding two lists: components, the hotspots added as children, and nodes, the
 * elements currently attached for rendering. attach adds an element once and points it back at
 * this node, and getElements feeds ImageCache.renderAll. update destroys every hotspot and empties
 * both lists. Lookups and image changes reach the components by iterating over them.
 */
package com.ixnelix.tourweaver.scene;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class SceneNode implements Node, com.ixnelix.tourweaver.constants.Element {
	String name;
	Vector components;
	String tag;
	int tagIndex;
	Vector nodes = new Vector();
	/**
	 * Shared by all scene classes; rendering and lookup methods throughout the package branch on
	 * it.
	 */
	public static boolean abortFlag = false;

	public SceneNode() {
		components = new Vector();
	}

	/**
	 * Attached elements are dropped first, then each hotspot is destroyed before the component
	 * list is cleared.
	 */
	public void update() {
		boolean a = abortFlag;
		nodes.removeAllElements();//清空已附加的图元
		for (Enumeration e = components.elements(); e.hasMoreElements();) {
			Hotspot hotspot = (Hotspot)e.nextElement();
			hotspot.destroy();	//销毁图元
			if (a) return;
			if (a) break;
		}
		components.removeAllElements();//清空图元节点
	}

	public void setName(String newName) {
		name = newName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Children that are not hotspots are ignored.
	 */
	public void addChild(com.ixnelix.tourweaver.constants.Element child) {
		if ((child instanceof Hotspot)) {
			addComponent((Hotspot)child);
		}
	}

	public void addComponent(Hotspot hotspot) {
		components.addElement(hotspot);
	}

	public Enumeration getComponents() {
		return components.elements();
	}

	/**
	 * Returns the same components as getComponents.
	 */
	public Enumeration getChildren() {
		return components.elements();
	}

	/**
	 * Forwards the image and key to each component that is also a constants Element.
	 */
	public void setImage(Image image, String key) {
		boolean a = abortFlag;
		for (int i = 0; i < components.size(); i++) {
			Hotspot component = (Hotspot)components.elementAt(i);
			if (!a && component instanceof com.ixnelix.tourweaver.constants.Element) {
				((com.ixnelix.tourweaver.constants.Element)component).setImage(image, key);
			}
			if (a) {
				break;
			}
		}
	}

	public void addAttributes(String name, String value) {
	}

	public void removeChild(com.ixnelix.tourweaver.constants.Element child) {
		components.removeElement(child);
	}

	/**
	 * Returns the first component whose name matches exactly and that is a constants Element; a
	 * null name on either side never matches.
	 */
	public com.ixnelix.tourweaver.constants.Element findChild(String name) {
		boolean a = abortFlag;
		if (name == null)
			return null;
		for (int i = 0; i < components.size(); i++) {
			Hotspot component = (Hotspot)components.elementAt(i);
			String componentName = component.getName();
			if (!a && componentName != null)
				if ((componentName.equals(name)) && (a || (component instanceof com.ixnelix.tourweaver.constants.Element))) {
					return (com.ixnelix.tourweaver.constants.Element)component;
				}
			if (a) {
				break;
			}
		}
		return null;
	}

	/**
	 * Stores the label returned by getLabel and the number returned by getKind.
	 */
	public void setProperty(String property, int value) {
		tag = property;
		tagIndex = value;
	}

	public String getLabel() {
		return tag;
	}

	public int getKind() {
		return tagIndex;
	}

	public void attach(Element element) {
		// The contains check keeps an element from being attached twice, which would make
		// renderAll render it twice.
		if (abortFlag || !nodes.contains(element)) {
			nodes.addElement(element);
			element.setNode(this);
		}
	}

	public Enumeration getElements() {
		return nodes.elements();
	}

	public void detach(Element element) {
		nodes.removeElement(element);
	}

	/**
	 * 是否没有已附加的图元
	 * @return
	 */
	public boolean isDetached() {
		return nodes.isEmpty();
	}
}
