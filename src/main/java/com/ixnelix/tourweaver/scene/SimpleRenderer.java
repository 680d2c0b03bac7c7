package com.ixnelix.tourweaver.scene;

import java.awt.Graphics;
import java.awt.Image;

import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.render.ImageView;

/**
 * Stand-in for the panoramic projection renderer, which is not rebuilt: it renders a panorama
 * flat through render.ImageView, the crop centred and zoomed by the view angles of the element
 * (pan, tilt and field of view in radians; the image spans 2 pi across and pi down).
 */
public class SimpleRenderer implements ImageRenderer {
	ImageView view = new ImageView();
	GroupNode node = null;
	Image image = null;
	int imageWidth;
	int imageHeight;
	int width;
	int height;

	public void render(Node scene, Element element) {
		GroupNode group = (GroupNode)scene;
		Scene owner = element.getOwner();
		int w = owner.getWidth();
		int h = owner.getHeight();
		if (w <= 0 || h <= 0 || !owner.isDisplayable() || group.getImage() == null)
			return;
		if (group != node || w != width || h != height) {
			Image source = group.getImage();
			TourUtils.waitForImage(source);
			imageWidth = source.getWidth(TourUtils.component);
			imageHeight = source.getHeight(TourUtils.component);
			view.setViewport(imageWidth, imageHeight, 0, imageHeight, 0, imageWidth, imageWidth, imageWidth / 36,
					0, 0, 0, imageHeight / 2, imageWidth / 2, false, w, h, owner);
			view.copyPixels(TourUtils.getPixels(source), 0, 0, imageWidth, imageHeight);
			node = group;
			width = w;
			height = h;
		}
		double pan = Math.IEEEremainder(element.getLeft(), 2 * Math.PI);
		view.clampZoom(imageWidth * element.getDepth() / (2 * Math.PI));
		view.clampX(imageWidth / 2 + imageWidth * pan / (2 * Math.PI));
		view.clampY(imageHeight / 2 - imageHeight * element.getTop() / Math.PI);
		owner.takeEmptyPicture();
		Image picture = element.takeImage();
		Graphics g = picture.getGraphics();
		g.drawImage(view.render(owner, false), 0, 0, null);
		g.dispose();
		image = picture;
		element.addImage(picture);
	}

	public Image getImage() {
		return image;
	}

	public boolean accepts(Node scene) {
		return scene instanceof GroupNode;
	}

	// whether it holds the picture of this node
	public boolean supports(Node scene) {
		return scene == node && image != null;
	}

	public void setDelegate(ImageRenderer imageRenderer) {
	}

	public ImageRenderer getDelegate() {
		return null;
	}

	public void update() {
		node = null;
		image = null;
	}
}
