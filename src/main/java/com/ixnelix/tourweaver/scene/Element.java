/*
 * Holds a scene element's placement: a position (left, top, depth) with a derived span and
 * bottomDepth, an angle that resets left relative to right, a bounds rectangle and shape, a queue
 * of Images and a list of Hotspots. It also links the element to an owning Scene, a Node and child
 * elements. propagatePosition and propagateSize push values down to children. FollowBehavior reads
 * span and bottomDepth and queues rendered images through addImage.
 */
package com.ixnelix.tourweaver.scene;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Vector;

public class Element {
    /**
     * Origin coordinates start at -1 until setOrigin is called.
     */
    int originX = -1;
    int originY = -1;
    double angle = 0.0;
    double span = 0.0;
    String label = "";
    /**
     * bounds is one mutable Rectangle: both setBounds overloads copy into it, so a reference from
     * getBounds sees later changes, while setShape swaps in the shape's bounding rectangle
     * instead.
     */
    Rectangle bounds = new Rectangle();
    Shape shape;
    double left = 0.0;
    double top = 0.0;
    double depth = 0.0;
    /**
     * images is a first-in, first-out queue: addImage appends and takeImage removes from the
     * front; null entries are allowed, and FollowBehavior queues one when its target has no
     * hotspot.
     */
    Vector images = new Vector();
    Vector hotspots = new Vector();
    Scene owner;
    Node node;
    boolean enabled = false;
    Vector children = new Vector();
    int zIndex = 1;
    int index = 0;
    boolean selected = false;
    /**
     * childCount is only what setChildCount stored; it is not derived from the children list.
     */
    int childCount;
    /**
     * refreshNeeded is copied to children by propagatePosition and addChild, and setNode resets it
     * from a GroupNode's needsRefresh.
     */
    boolean refreshNeeded = false;
    double bottomDepth;
    double right = 0.0;
    boolean resized = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return this.zIndex;
    }

    /**
     * Recomputes span against the current right, so when both change, right should be set first;
     * e.g. right 10 and left 4 give span 6, and bottomDepth becomes the new depth.
     */
    public void setPosition(double left, double top, double depth) {
        this.left = left;
        this.top = top;
        this.depth = depth;
        this.updateSpan();
    }

    /**
     * Pushes left, top and depth into each child through setPosition, so each child's span is
     * recomputed against its own right, and copies refreshNeeded; while SceneNode.abortFlag is set
     * the loop stops after the first child.
     */
    public void propagatePosition() {
        boolean abort = SceneNode.abortFlag;
        Enumeration enumeration = this.enumerateChildren();
        while (enumeration.hasMoreElements()) {
            Element element = (Element)enumeration.nextElement();
            element.setPosition(this.left, this.top, this.depth);
            element.refreshNeeded = this.refreshNeeded;
            if (abort) break;
        }
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getChildCount() {
        return this.childCount;
    }

    /**
     * Copies angle, right and bottomDepth into each child; setAngle runs before setRight, so the
     * child's left comes from the child's previous right, and the child's span is not recomputed
     * here.
     */
    public void propagateSize() {
        boolean abort = SceneNode.abortFlag;
        Enumeration enumeration = this.enumerateChildren();
        while (enumeration.hasMoreElements()) {
            Element element = (Element)enumeration.nextElement();
            element.setAngle(this.angle);
            element.setRight(this.right);
            element.setBottomDepth(this.bottomDepth);
            if (abort) break;
        }
    }

    /**
     * Moves by the given deltas and recomputes span; e.g. left 2 and right 9 moved by 3 give left
     * 5 and span 4.
     */
    public void translate(double deltaLeft, double deltaTop, double deltaDepth) {
        this.left += deltaLeft;
        this.top += deltaTop;
        this.depth += deltaDepth;
        this.updateSpan();
    }

    public double getSpan() {
        return this.span;
    }

    /**
     * span is right minus left and bottomDepth mirrors depth; both are refreshed only here,
     * through setPosition and translate.
     */
    private void updateSpan() {
        this.span = this.right - this.left;
        this.bottomDepth = this.depth;
    }

    public double getLeft() {
        return this.left;
    }

    public double getTop() {
        return this.top;
    }

    public double getDepth() {
        return this.depth;
    }

    public void setOwner(Scene scene) {
        this.owner = scene;
    }

    public Scene getOwner() {
        return this.owner;
    }

    /**
     * Setting the node already held does nothing. Otherwise the element detaches from its previous
     * node and resets index to 0. A GroupNode then sets refreshNeeded from needsRefresh, while any
     * other node, including null, leaves refreshNeeded as it was.
     */
    public void setNode(Node node) {
        boolean abort = SceneNode.abortFlag;
        Node current = this.node;
        if (!abort) {
            if (current == node) {
                return;
            }
        }
        if (!abort) {
            if (current != null) {
                this.node.detach(this);
            }
            this.node = node;
            this.index = 0;
            current = node;
        }
        if (!abort) {
            if (!(current instanceof GroupNode)) {
                return;
            }
            this.refreshNeeded = false;
        }
        if (((GroupNode)current).needsRefresh()) {
            this.refreshNeeded = true;
        }
    }

    public boolean isRefreshNeeded() {
        return this.refreshNeeded;
    }

    public Node getNode() {
        return this.node;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns the same field as getNode.
     */
    public Node getCurrentNode() {
        return this.node;
    }

    public int getImageCount() {
        return this.images.size();
    }

    public void clearImages() {
        this.images.removeAllElements();
    }

    public void addImage(Image image) {
        this.images.addElement(image);
    }

    /**
     * Removes and returns the oldest queued image, or null when the queue is empty; since null can
     * also be queued, a null result does not prove the queue was empty.
     */
    public Image takeImage() {
        Object first = this.images;
        if (!SceneNode.abortFlag) {
            if (this.images.isEmpty()) {
                return null;
            }
            first = this.images.elementAt(0);
        }
        Image image = (Image)first;
        this.images.removeElementAt(0);
        return image;
    }

    public void addHotspot(Hotspot hotspot) {
        this.hotspots.addElement(hotspot);
    }

    public void setHotspots(Vector hotspots) {
        this.hotspots = hotspots;
    }

    public Vector getHotspots() {
        return this.hotspots;
    }

    /**
     * An element already in the list is ignored; a new child first inherits this element's
     * refreshNeeded.
     */
    public void addChild(Element element) {
        if (!SceneNode.abortFlag) {
            if (this.children.contains(element)) {
                return;
            }
            element.refreshNeeded = this.refreshNeeded;
        }
        this.children.addElement(element);
        // links both ways; the call back returns at the contains check
        element.addChild(this);
    }

    public Enumeration enumerateChildren() {
        return this.children.elements();
    }

    /**
     * Replaces the bounds object with the shape's bounding rectangle, so references taken earlier
     * from getBounds no longer follow it.
     */
    public void setShape(Shape shape) {
        this.shape = shape;
        this.bounds = shape.getBounds();
    }

    public Rectangle getBounds() {
        return this.bounds;
    }

    public String getLabel() {
        return this.label;
    }

    public Shape getShape() {
        return this.shape;
    }

    public void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public int getOriginX() {
        return this.originX;
    }

    public int getOriginY() {
        return this.originY;
    }

    /**
     * Only this overload marks the element as resized; setBounds(Rectangle) leaves the flag
     * unchanged.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.bounds.setBounds(x, y, width, height);
        this.resized = true;
    }

    public void setBounds(Rectangle rectangle) {
        this.bounds.setBounds(rectangle);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Changes only angle; unlike setAngle, left keeps its value.
     */
    public void addAngle(double delta) {
        this.angle += delta;
    }

    /**
     * Sets left to right minus angle without recomputing span; e.g. right 10 and angle 3 give left
     * 7.
     */
    public void setAngle(double angle) {
        this.angle = angle;
        this.left = this.right - this.angle;
    }

    public double getAngle() {
        return this.angle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public void setBottomDepth(double bottomDepth) {
        this.bottomDepth = bottomDepth;
    }

    public double getBottomDepth() {
        return this.bottomDepth;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getRight() {
        return this.right;
    }

    public boolean isResized() {
        return this.resized;
    }

    public void setResized(boolean resized) {
        this.resized = resized;
    }
}
