/*
 * Builds and caches three images for a scene transition: a primary image, a base image and a full
 * image, which subclasses receive through setImages and set per level. render fills the cache
 * lazily via renderBase, then sets the level from the context index and adds the full image to the
 * context. renderBase uses renderChildren, which draws both nodes through the delegate renderer,
 * when the second node is a GroupNode, and renderPrimary otherwise. update empties the cache so
 * the next render rebuilds it.
 */
package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.TWViewerApplet;
import com.ixnelix.tourweaver.menu.ImageButton;
import com.ixnelix.tourweaver.scene.Element;
import com.ixnelix.tourweaver.scene.GroupNode;
import com.ixnelix.tourweaver.scene.Hotspot;
import com.ixnelix.tourweaver.scene.ImageRenderer;
import com.ixnelix.tourweaver.scene.ImageSource;
import com.ixnelix.tourweaver.scene.Movie;
import com.ixnelix.tourweaver.scene.Node;
import com.ixnelix.tourweaver.scene.SceneNode;

import java.awt.Image;
import java.util.Enumeration;

public abstract class RenderNode extends SceneNode implements ImageRenderer {

	public static final String keyFirst;
	public static final String keySecond;
	public static final String keyThird;
	public static final String keyFourth;

	static {
		keyFirst = "".intern();
		keyFourth = "".intern();
		keySecond = "".intern();
		keyThird = "".intern();
	}

	int lastLevel = -1;
	Image fullImage = null, primaryImage = null, baseImage = null;
	Node firstNode = null, secondNode = null;
	ImageRenderer owner;
	double originX = 0, originY = 0, originZ = 0, anchorX = 0, anchorY = 0, anchorZ = 0;

	/**
	 * Clearing all three images forces the next render to rebuild them, and the current movie, if
	 * any, leaves transition mode.
	 */
	public void update() {
		fullImage = primaryImage = baseImage = null;
		Movie movie = TWViewerApplet.instance.getPlayer().getCurMovie();
		if (movie == null)
			return;
		movie.setTransition(false);
	}

	/**
	 * True only for a non-null key equal to one of the four key constants; a null key gives false,
	 * not an exception.
	 */
	public static boolean isSpecialKey(String key) {
		return ((key != null) && ((key.equals(keyFirst))
				|| (key.equals(keySecond)) || (key.equals(keyThird)) || (key
					.equals(keyFourth))));
	}

	public void setOrigin(double x, double y, double z) {
		this.originX = x;
		this.originY = y;
		this.originZ = z;
	}

	public void setAnchor(double x, double y, double z) {
		this.anchorX = x;
		this.anchorY = y;
		this.anchorZ = z;
	}

	public Node getFirstNode() {
		return this.firstNode;
	}

	public Node getSecondNode() {
		return this.secondNode;
	}

	public void setFirstNode(Node node) {
		this.firstNode = node;
	}

	public void setSecondNode(Node node) {
		this.secondNode = node;
	}

	/**
	 * A cached base image means the work is done. Otherwise primary and base are filled first,
	 * then an empty picture is taken and its captured image becomes the third argument to
	 * setImages.
	 */
	protected void renderBase(Element context) {
		if (this.baseImage != null)
			return;
		if ((secondNode instanceof GroupNode)) {
			renderChildren(context);
		} else {
			renderPrimary(context);
		}
		context.getOwner().takeEmptyPicture();
		setImages(this.primaryImage, this.baseImage, context.takeImage());
		attach(context);
	}

	/**
	 * Each image is captured only while still null; secondNode must implement ImageSource here or
	 * the cast throws.
	 */
	protected void renderPrimary(Element context) {
		if (this.primaryImage == null) {
			context.getOwner().takePictureOfSelf();
			this.primaryImage = context.takeImage();
		}
		if (this.baseImage == null) {
			context.addImage(((ImageSource) this.secondNode).getSourceImage());
			context.getOwner().takeEmptyPicture(context);
			this.baseImage = context.takeImage();
		}
	}

	protected void renderChildren(Element context) {
		Movie movie = TWViewerApplet.instance.getPlayer().getCurMovie();
		if (movie != null) {
			movie.setTransition(true);
		}

		if (this.firstNode != null) {
			// hide the placeholder elements of the first node
			for (Enumeration elements = ((GroupNode) this.firstNode).getComponents(); elements
					.hasMoreElements();) {
				// Every component is cast to Hotspot, so a GroupNode holding anything else throws
				// here.
				Hotspot element = (Hotspot) elements.nextElement();
				if ((element instanceof ImageButton)) {
					((ImageButton) element).setVisible(false);
				}
			}
		}

		// In order of preference, the primary image comes from the delegate's own image when it
		// supports the first node, from rendering the first node at the origin, or from a snapshot
		// of the owner when there is no first node.
		if ((this.primaryImage == null) && (this.owner != null)) {
			if (owner.supports(this.firstNode)) {
				this.primaryImage = owner.getImage();
			}
			if ((this.primaryImage == null) && (this.firstNode != null)) {
				context.setPosition(this.originX, this.originY, this.originZ);
				this.firstNode.attach(context);
				this.owner.render(this.firstNode, context);
				this.primaryImage = context.takeImage();
			}
			if (this.firstNode == null) {
				context.getOwner().takePictureOfSelf();
				this.primaryImage = context.takeImage();
			}
		}
		// The base image comes from rendering the second node at the anchor through the delegate,
		// so setDelegate must have been called.
		if (this.baseImage == null) {
			context.setPosition(this.anchorX, this.anchorY, this.anchorZ);
			this.secondNode.attach(context);
			this.owner.render(this.secondNode, context);
			this.baseImage = context.takeImage();
		}
	}

	abstract public void setImages(Image primary, Image base, Image full);

	abstract public void setLevel(int level);

	public void setDelegate(ImageRenderer owner) {
		this.owner = owner;
	}

	public Image getImage() {
		return this.fullImage;
	}

	public ImageRenderer getDelegate() {
		return this.owner;
	}

	public boolean supports(Node node) {
		return node == this;
	}

	/**
	 * Returns quietly when there is neither a cached base image nor a second node to build one
	 * from.
	 */
	public void render(Node node, Element context) {
		if ((this.baseImage == null) && (this.secondNode == null))
			return;
		renderBase(context);
		setLevel(context.getIndex());
		context.addImage(this.fullImage);
	}

	abstract public boolean accepts(Node node);
}
