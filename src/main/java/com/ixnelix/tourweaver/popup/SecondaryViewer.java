package com.ixnelix.tourweaver.popup;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import com.ixnelix.tourweaver.PlayController;
import com.ixnelix.tourweaver.menu.ViewHotspot;
import com.ixnelix.tourweaver.scene.ImageSource;
import com.ixnelix.tourweaver.scene.Scene;

/**
 * The map viewer: shows a map image (an ImageSource rendered through FollowBehavior) with the
 * wedge of the panorama viewer's view drawn by its view hotspot.
 */
public class SecondaryViewer extends Scene {
	ImageSource source = null;
	ViewHotspot hotspot = null;
	volatile Image mapImage = null;
	volatile Image wedgeImage = null;

	public void setPlayController(PlayController playController) {
		playController.addScene(this);
	}

	// the map and its view hotspot; pan 0 of the followed view looks along the hotspot's angle
	public void showMap(String name, Image image, ViewHotspot hotspot) {
		this.hotspot = hotspot;
		source = new ImageSource(name, image);
		source.addComponent(hotspot);
		context.setRight(hotspot.getAngle());
		source.attach(context);
		manager.addRenderable(source);
	}

	// the wedge follows the view of this viewer
	public void followViewer(Scene viewer) {
		viewer.getContext().addChild(context);
	}

	public Image getWedgeImage() {
		return wedgeImage;
	}

	public void addPanel(InteractivePanel panel) {
		add(panel);
	}

	// the map image comes first, the wedge images after it
	public void render() {
		for (int i = context.getImageCount(); i > 0; i--) {
			Image image = context.takeImage();
			if (image == null)
				continue;
			if (source != null && image == source.getImage())
				mapImage = image;
			else
				wedgeImage = image;
		}
		refresh();
	}

	public void paint(Graphics g) {
		if (mapImage != null)
			g.drawImage(mapImage, 0, 0, this);
		if (wedgeImage != null && hotspot != null) {
			Rectangle bounds = hotspot.getImageBounds();
			g.drawImage(wedgeImage, bounds.x, bounds.y, this);
		}
		super.paint(g);
	}
}
