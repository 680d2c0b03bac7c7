/*
 * Declares a named tree node that carries string attributes and a typed image, and holds child
 * nodes that can be added, fetched by name, enumerated or removed.
 */
package com.ixnelix.tourweaver.d;

import java.awt.Image;
import java.util.Enumeration;

public interface TourElement
{

    public void addAttributes(String key, String value);
    public void setImage(Image image, String type);

    public void addChild(TourElement newElement);

    public TourElement getChild(String name);
    /**
     * Returns a raw Enumeration, so callers must cast each element themselves.
     */
    public Enumeration getChildren();

    public void removeChild(TourElement element);

    public void setName(String name);
    public String getName();

}
