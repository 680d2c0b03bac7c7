/*
 * Both markupLoaded and the ready state lazily build a single TourPanel holding a SceneViewer,
 * wired to the ActionController and PlayController set beforehand. Images that arrive before the
 * window exists are kept in two parallel vectors and replayed into it when it is built; later ones
 * go straight to it. On STATE_READY the viewer shows the model's current panorama, and every state
 * change updates the loading window's progress.
 */
package com.ixnelix.tourweaver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.util.Vector;

import com.ixnelix.tourweaver.parse.Element;
import com.ixnelix.tourweaver.popup.SceneViewer;
import com.ixnelix.tourweaver.popup.SecondaryViewer;
import com.ixnelix.tourweaver.popup.TourPanel;
import com.ixnelix.tourweaver.ui.ProgressPanel;

/**
 * Builds the tour's windows: the loading window while the package loads, then
 * the main window with the panorama viewer, fed with the markup and images.
 */
public class ViewManager implements PlayerEvent {

	/**
	 * Also gives buildWindow the PlayerModel, through its model field.
	 */
	ActionController actionReceiver;
	PlayController playController;
	TourPanel mainWindow;
	ProgressPanel loadingWindow = new ProgressPanel();
	/**
	 * Same index in both: images.elementAt(i) is named by imageNames.elementAt(i).
	 */
	Vector images = new Vector();
	Vector imageNames = new Vector();

	public void setActionReceiver(ActionController actionReceiver) {
		this.actionReceiver = actionReceiver;
	}

	public void setPlayController(PlayController playController) {
		this.playController = playController;
	}

	public TourPanel getMainWindow() {
		return mainWindow;
	}

	public ProgressPanel getLoadingWindow() {
		return loadingWindow;
	}

	public boolean hasMapViewer() {
		return holds(mainWindow, SecondaryViewer.class);
	}

	public boolean hasSceneViewer() {
		return holds(mainWindow, SceneViewer.class);
	}

	/**
	 * Depth-first search through nested containers; a null container holds nothing.
	 */
	private static boolean holds(Container c, Class type) {
		if (c == null)
			return false;
		Component[] components = c.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (type.isInstance(components[i]))
				return true;
			if (components[i] instanceof Container && holds((Container) components[i], type))
				return true;
		}
		return false;
	}

	public void destroy() {
		if (mainWindow != null)
			mainWindow.destroy();
		loadingWindow.releaseResources();
	}

	/**
	 * Shares the lock with imageLoaded, so each image is applied once: either replayed here, or
	 * sent by imageLoaded after mainWindow is set.
	 */
	private synchronized void buildWindow() {
		if (mainWindow != null)
			return;
		TourPanel window = new TourPanel();
		window.setManager(actionReceiver);
		SceneViewer viewer = new SceneViewer();
		viewer.setPlayController(playController);
		viewer.setModel(actionReceiver.model);
		window.addChild(viewer);
		for (int i = 0; i < images.size(); i++)
			window.setImage((Image) images.elementAt(i), (String) imageNames.elementAt(i));
		mainWindow = window;
	}

	public void stateChanged(int state, int percent) {
		loadingWindow.setProgress(percent);
		if (state != ResourceManager.STATE_READY)
			return;
		buildWindow();
		SceneViewer viewer = mainWindow.getMainComponent();
		if (viewer != null)
			viewer.showPanorama(actionReceiver.model.getCurrentName());
	}

	public void markupLoaded(Element root) {
		buildWindow();
		// Each root attribute is copied onto the window as a name/value pair.
		for (int i = 0; i < root.getAttributeCount(); i++)
			mainWindow.addAttributes(root.getAttributeName(i), root.getAttributeValue(i));
	}

	public synchronized void imageLoaded(Image image, String name) {
		images.addElement(image);
		imageNames.addElement(name);
		if (mainWindow != null)
			mainWindow.setImage(image, name);
	}

	public void dataLoaded(byte[] data, String name) {
	}
}
