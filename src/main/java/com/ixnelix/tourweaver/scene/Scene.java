package com.ixnelix.tourweaver.scene;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import com.ixnelix.tourweaver.popup.InteractivePanel;

/**
 * The viewer base: a component whose element (context) holds the view, whose SceneManager runs
 * the animations and renders the nodes the context is attached to, and which paints the picture
 * the renderer left in the context.
 */
public class Scene extends InteractivePanel implements PlaybackListener {
	protected SceneManager manager = new SceneManager();
	protected Element context = new Element();
	volatile Image picture = null;
	long lastRender = 0;
	int preFPS = 0;
	static int sceneCount = 0;

	public Scene() {
		// the renderers are cached by the viewer's name, so every viewer gets one of its own
		setName(getClass().getName() + (sceneCount++));
		context.setOwner(this);
		manager.setUpdater(this);
	}

	public Element getContext() {
		return context;
	}

	// one frame: the animations step, then the nodes the context is attached to are rendered
	public void nextFrame() {
		manager.refresh();
		manager.renderAttached();
	}

	// shows the last picture the renderers left in the context
	public void render() {
		Image image = null;
		for (int i = context.getImageCount(); i > 0; i--) {
			Image next = context.takeImage();
			if (next != null)
				image = next;
		}
		if (image == null)
			return;
		long now = System.currentTimeMillis();
		if (lastRender > 0 && now > lastRender)
			preFPS = (int)(1000 / (now - lastRender));
		lastRender = now;
		picture = image;
		refresh();
	}

	public Image getPicture() {
		return picture;
	}

	// the frame rate of the last rendered pictures
	public int getPreFPS() {
		return preFPS;
	}

	// adds a blank picture of the viewer's size to the context
	public void takeEmptyPicture() {
		context.addImage(newPicture());
	}

	// adds a copy of the picture the viewer shows to the context
	public void takePictureOfSelf() {
		Image image = newPicture();
		if (picture != null) {
			Graphics g = image.getGraphics();
			g.drawImage(picture, 0, 0, null);
			g.dispose();
		}
		context.addImage(image);
	}

	// replaces the first image of the element with a picture of the viewer's size showing it
	public void takeEmptyPicture(Element element) {
		Image source = element.takeImage();
		Image image = newPicture();
		if (source != null) {
			Graphics g = image.getGraphics();
			g.drawImage(source, 0, 0, image.getWidth(null), image.getHeight(null), null);
			g.dispose();
		}
		element.addImage(image);
	}

	Image newPicture() {
		BufferedImage image = new BufferedImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1), BufferedImage.TYPE_INT_RGB);
		Color background = getBackground();
		if (background != null) {
			Graphics g = image.getGraphics();
			g.setColor(background);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
		}
		return image;
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		Image image = picture;
		if (image != null)
			g.drawImage(image, 0, 0, this);
		super.paint(g);
	}

	// a node is shown: it joins the renderables
	public void updateRenderable(Animation animation, Node node, int state) {
		manager.addRenderable(node);
	}

	// an animation starts another one: it joins the running animations
	public void updateAnimation(Animation animation, Animation other, int state) {
		manager.addNode(other);
	}

	public void updateProgress(Animation animation, double progress) {
	}

	public void pause(String name) {
	}

	public void movieStopped(String name) {
	}
}
