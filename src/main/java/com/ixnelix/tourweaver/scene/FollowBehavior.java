/*
 * Renders a view of an ImageSource node into an Element. render adopts a new target node, copies
 * its image and hotspots into the element, and rebuilds the ViewImage transform when the target is
 * dirty. When the view span or depth has changed, it sets the transform's view, writes the
 * transform's min and max points into the target's ViewHotspot and queues the resulting image on
 * the element. lastSpan and lastDepth cache the last view so unchanged frames return early; update
 * discards the transform, after which render does nothing.
 */
package com.ixnelix.tourweaver.scene;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import com.ixnelix.tourweaver.menu.ViewHotspot;

public class FollowBehavior
        implements ImageRenderer {
    /**
     * The node currently followed; supports compares against it by identity.
     */
    ImageSource target;
    /**
     * lastSpan and lastDepth hold the view last applied; a transform rebuild resets both to 0.
     */
    double lastSpan = -1.0;
    double lastDepth = -1.0;
    ViewImage transform = new ViewImage();

    @Override
    public void render(Node node, Element element) {
        boolean abort = SceneNode.abortFlag;
        // Nothing happens unless node is an ImageSource that is not detached and the transform
        // still exists.
        if (node instanceof ImageSource && this.transform != null) {
            if (node.isDetached()) {
                return;
            }
            Node current = this.target;
            if (!abort) {
                // A different node becomes the target: the element is enabled and receives the
                // target's image and all its hotspots, and the target is marked dirty so the
                // transform is rebuilt just below.
                if (current != node) {
                    this.target = (ImageSource) node;
                    element.setEnabled(true);
                    element.addImage(this.target.getImage());
                    Enumeration enumeration = this.target.enumerateHotspots();
                    while (enumeration.hasMoreElements()) {
                        element.addHotspot((Hotspot) enumeration.nextElement());
                        if (abort) break;
                    }
                    this.target.setDirty(true);
                }
                current = node;
            }
            boolean state = current.isDetached();
            if (!abort) {
                if (state) {
                    return;
                }
                // A dirty target with a hotspot reloads the transform from the target image using
                // the hotspot's position, image bounds, shape and priority; without a hotspot a
                // null image is queued and the transform released.
                if (this.target.isDirty()) {
                    Hotspot hotspot = this.target.getHotspot();
                    if (hotspot != null) {
                        Shape shape = hotspot.getShape();
                        Rectangle rectangle = ((ViewHotspot) hotspot).getImageBounds();
                        this.transform.release();
                        this.transform.setSource(this.target.getImage(), hotspot.getX(), hotspot.getY(), rectangle, shape, hotspot.getPriority());
                        this.lastSpan = 0.0;
                        this.lastDepth = 0.0;
                    } else {
                        element.addImage(null);
                        this.transform.release();
                    }
                    this.target.setDirty(false);
                }
                state = element.isRefreshNeeded();
                // nothing to redraw while the view has not moved
                if (!state && this.lastSpan == element.getSpan() && this.lastDepth == element.getBottomDepth()) {
                    return;
                }
            }
            Node checked;
            // Without a refresh, the element's own span and bottomDepth become the view.
            if (!state) {
                this.lastSpan = element.getSpan();
                this.lastDepth = element.getBottomDepth();
                checked = abort ? this.target : node;
            } else {
                // On refresh the view comes from the hotspot as angle plus pi minus span, e.g.
                // angle 1.0 and span 0.5 give about 3.64, with the hotspot depth; an unchanged
                // pair returns early.
                checked = this.target;
                if (!abort) {
                    Hotspot hotspot = this.target.getHotspot();
                    if (hotspot != null) {
                        ViewHotspot view = (ViewHotspot) hotspot;
                        double span = view.getAngle() + Math.PI - view.getSpan();
                        if (this.lastSpan == span && this.lastDepth == view.getDepth()) {
                            return;
                        }
                        this.lastSpan = span;
                        this.lastDepth = view.getDepth();
                    }
                    checked = node;
                }
            }
            if (checked.isDetached()) {
                return;
            }
            // Applies the cached view, then copies the transform's limits into the hotspot and
            // queues the transform's image; with no hotspot nothing is queued.
            this.transform.setView(this.lastSpan, this.lastDepth);
            Hotspot hotspot = this.target.getHotspot();
            if (!abort) {
                if (hotspot == null) {
                    return;
                }
                hotspot = this.target.getHotspot();
            }
            ViewHotspot view = (ViewHotspot) hotspot;
            view.setMinPoint(this.transform.getMinPoint().x, this.transform.getMinPoint().y);
            view.setMaxPoint(this.transform.getMaxPoint().x, this.transform.getMaxPoint().y);
            element.addImage(this.transform.getImage());
        }
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public boolean accepts(Node node) {
        return node instanceof ImageSource;
    }

    @Override
    public boolean supports(Node node) {
        return node == this.target;
    }

    @Override
    public void setDelegate(ImageRenderer imageRenderer) {
    }

    @Override
    public ImageRenderer getDelegate() {
        return null;
    }

    /**
     * Releases and drops the transform, so later render calls return at once on the null check.
     */
    @Override
    public void update() {
        if (!SceneNode.abortFlag) {
            if (this.transform != null) {
                this.transform.release();
            }
        }
        this.transform = null;
    }
}
