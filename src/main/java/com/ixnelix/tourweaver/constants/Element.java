/*
 * Tree node contract: children found by name, string attributes, images stored under keys, and a
 * name of its own.
 */
package com.ixnelix.tourweaver.constants;

import java.awt.Image;
import java.util.Enumeration;

public interface Element {
	public void addAttributes(String key, String val);
	public void setImage(Image image, String key);
	public void addChild(Element node);
	public Element findChild(String name);
	public Enumeration getChildren();
	public void removeChild(Element node);
	public void setName(String name);
	public String getName();
}
