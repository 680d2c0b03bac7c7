/*
 * Declares a named, shaped region with tooltip, visibility, priority, position, bounds and scale
 * that attaches to and detaches from Nodes. FollowBehavior casts it to ViewHotspot for image
 * bounds and view limits.
 */
package com.ixnelix.tourweaver.scene;

import java.awt.Rectangle;
import java.awt.Shape;

public interface Hotspot {
    public boolean isVisible();

    public String getTooltip();

    public int getPriority();

    public void attachTo(Node node);

    public void detachFrom(Node node);

    public void setName(String name);

    public String getName();

    public void setLocation(int x, int y);

    public int getX();

    public int getY();

    public void setBounds(int x, int y, int width, int height);

    public void setBounds(Rectangle rectangle);

    public Rectangle getBounds();

    public void setShape(Shape shape);

    public Shape getShape();

    public void setScale(double scaleX, double scaleY);

    public void destroy();
}
