/*
 * Builds and wires the player: the model, a ResourceLoader, the ViewManager, a PlayController
 * whose frame thread starts at once, and an ActionController for scripts. The loader reports to
 * both the ViewManager and the model, and the model passes its events on to the ActionController.
 * The other methods delegate to these parts. destroy tears them down in the order loader, frame
 * thread, windows, model.
 */
package com.ixnelix.tourweaver;

import com.ixnelix.tourweaver.popup.SceneViewer;
import com.ixnelix.tourweaver.popup.TourPanel;
import com.ixnelix.tourweaver.d.ResourceLoader;
import com.ixnelix.tourweaver.ui.ProgressPanel;

import java.applet.Applet;
import java.awt.Rectangle;

public class TourPlayer {

	public static boolean debugMode=false;
	private ViewManager viewManager;
	private PlayController playController;
	private ResourceManager resourceManager;
	private PlayerModel model;
	private ActionController scriptController;

	public TourPlayer() {
		model = new PlayerModel();
		resourceManager = new ResourceLoader();
		viewManager = new ViewManager();
		playController = new PlayController(model);
		scriptController = new ActionController(model, playController, viewManager);

		// Must come before any ready state, since the ViewManager reads the model through this
		// receiver when it builds the window.
		viewManager.setActionReceiver(scriptController);

		viewManager.setPlayController(playController); // set controller
		resourceManager.setController(viewManager);
		resourceManager.setController(model);

		model.addPlayerListener(scriptController);
		model.setResManager(resourceManager);
	}

	public void destroy() {
		if (resourceManager != null)
			resourceManager.stop();
		if (playController != null)
			playController.shutdown();
		if (viewManager != null)
			viewManager.destroy();
		if (model == null)
			return;
		model.destroy();
	}

	public void setBgSoundEnabled(boolean enabled) {
		scriptController.setHasBgSound(enabled);
	}

		/**
		 * x and y place only the panel, and the viewer fills it from (0, 0). With skipChecks off,
		 * a missing panel ends the call and a missing viewer leaves only the panel sized.
		 */
		public void setWindowBounds(int x, int y, int w, int h) { // set window size
		boolean skip = ActionController.skipChecks;
		TourPanel panel = viewManager.getMainWindow();
		if (!skip) {
			if (panel == null)
				return;
			panel.setBounds(x, y, w, h);
		}
		SceneViewer scene = panel.getMainComponent();
		if (!skip) {
			if (scene == null)
				return;
		}

		scene.setBounds(0, 0, w, h);
	}

	public boolean hasMapViewer() {
		return viewManager.hasMapViewer();
	}

	public boolean hasSceneViewer() {
		return viewManager.hasSceneViewer();
	}

	public Rectangle getWindowBounds() {
		TourPanel container = viewManager.getMainWindow(); // get container
		boolean skip = ActionController.skipChecks;
		if (!skip) {
			// With skipChecks off, the result is null while no main window exists.
			if (container == null)
				return null;
		}
		return container.getBounds();
	}

	public void runScript(String s) {
		scriptController.inputScript(s);
	}

	public TourPanel getMainWindow() {
		return viewManager.getMainWindow();
	}

	public ProgressPanel getLoadingWindow() {
		return viewManager.getLoadingWindow();
	}

	public ViewManager getViewManager() {
		return viewManager;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public DataModel getModelInterface() {
		return model;
	}

	public void setApplet(Applet applet) {
		scriptController.setApplet(applet);
	}

	public ActionController getScriptController() {
		return scriptController;
	}

	public PlayerModel getModel() {
		return model;
	}
}
