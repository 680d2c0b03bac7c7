/*
 * A named layer over a Vector of items supplied by the caller; the Vector is stored, not copied,
 * so dispose empties the caller's Vector as well.
 */
package com.ixnelix.tourweaver.data;

import java.util.Enumeration;
import java.util.Vector;

/** A named layer of the tour holding items. */
public class Layer {
	String name;
	Vector items;

	public Layer(String name, Vector items) {
		this.name = name;
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public Enumeration getItems() {
		return items.elements();
	}

	public void dispose() {
		items.removeAllElements();
	}
}
