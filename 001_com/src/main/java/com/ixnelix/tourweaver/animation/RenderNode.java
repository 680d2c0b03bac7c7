package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.TWViewerApplet;
import com.ixnelix.tourweaver.ui.Placeholder;

import java.awt.Image;
import java.util.Enumeration;

public abstract class RenderNode extends Settings implements Handler {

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
	SceneGraph firstNode = null, secondNode = null;
	Handler owner;
	double originX = 0, originY = 0, originZ = 0, anchorX = 0, anchorY = 0, anchorZ = 0;

	public void releaseImages() {
		fullImage = primaryImage = baseImage = null;
		Movie movie = TWViewerApplet.instance.getPlayer().getCurMovie();
		if (movie == null)
			return;
		movie.setTransitioning(false);
	}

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

	public SceneGraph getFirstNode() {
		return this.firstNode;
	}

	public SceneGraph getSecondNode() {
		return this.secondNode;
	}

	public void setFirstNode(SceneGraph node) {
		this.firstNode = node;
	}

	public void setSecondNode(SceneGraph node) {
		this.secondNode = node;
	}

	protected void renderBase(RenderContext context) {
		if (this.baseImage != null)
			return;
		if ((secondNode instanceof Marker)) {
			renderChildren(context);
		} else {
			renderPrimary(context);
		}
		context.getCamera().takeEmptyPicture();
		setImages(this.primaryImage, this.baseImage, context.getImage());
		prepare(context);
	}

	protected void renderPrimary(RenderContext context) {
		if (this.primaryImage == null) {
			context.getCamera().takePictureOfSelf();
			this.primaryImage = context.getImage();
		}
		if (this.baseImage == null) {
			context.setViewState(((Marker2) this.secondNode).getViewState());
			context.getCamera().takeEmptyPicture(context);
			this.baseImage = context.getImage();
		}
	}

	protected void renderChildren(RenderContext context) {
		Movie movie = TWViewerApplet.instance.getPlayer().getCurMovie();
		if (movie != null) {
			movie.setTransitioning(true);
		}

		if (this.firstNode != null) {
			// hide the placeholder elements of the first node
			for (Enumeration elements = ((Marker) this.firstNode).elements(); elements
					.hasMoreElements();) {
				SceneElement element = (SceneElement) elements.nextElement();
				if ((element instanceof Placeholder)) {
					((Placeholder) element).setVisible(false);
				}
			}
		}

		if ((this.primaryImage == null) && (this.owner != null)) {
			if (owner.matchesNode(this.firstNode)) {
				this.primaryImage = owner.getFullImage();
			}
			if ((this.primaryImage == null) && (this.firstNode != null)) {
				context.setOrientation(this.originX, this.originY, this.originZ);
				this.firstNode.prepare(context);
				this.owner.drawNode(this.firstNode, context);
				this.primaryImage = context.getImage();
			}
			if (this.firstNode == null) {
				context.getCamera().takePictureOfSelf();
				this.primaryImage = context.getImage();
			}
		}
		if (this.baseImage == null) {
			context.setOrientation(this.anchorX, this.anchorY, this.anchorZ);
			this.secondNode.prepare(context);
			this.owner.drawNode(this.secondNode, context);
			this.baseImage = context.getImage();
		}
	}

	abstract public void setImages(Image primary, Image base, Image full);

	abstract public void setLevel(int level);

	public void setOwner(Handler owner) {
		this.owner = owner;
	}

	public Image getFullImage() {
		return this.fullImage;
	}

	public Handler getOwner() {
		return this.owner;
	}

	public boolean matchesNode(SceneGraph node) {
		return node == this;
	}

	public void drawNode(SceneGraph node, RenderContext context) {
		if ((this.baseImage == null) && (this.secondNode == null))
			return;
		renderBase(context);
		setLevel(context.getProgress());
		context.setImage(this.fullImage);
	}

	abstract public boolean acceptsNode(SceneGraph node);
}
