/*
 * Scene-graph node contract: a name, label and kind, integer properties, an update hook, and
 * elements that can be attached, enumerated and detached.
 */
package com.ixnelix.tourweaver.scene;

import java.util.Enumeration;

public interface Node {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    public void setProperty(String name, int value);

    public String getLabel();

    public int getKind();

    public void setName(String name);

    public String getName();

    public void update();

    public void attach(Element element);

    public Enumeration getElements();

    public void detach(Element element);

    public boolean isDetached();
}
