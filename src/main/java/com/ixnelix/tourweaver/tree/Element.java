/*
 * Defines a named tree node that holds string key/value attributes, an image with its source URL,
 * and child elements that can be added, removed, enumerated or fetched by type.
 */
package com.ixnelix.tourweaver.tree;

import java.awt.Image;
import java.util.Enumeration;

public interface Element {

  public void addAttributes(String key, String value);

  public void setImage(Image image, String url);

  public void addChild(Element element);

  public Element getChild(String type);

  public Enumeration getChildren();

  public void removeChild(Element element);

  public void setName(String name);

  public String getName();

}
