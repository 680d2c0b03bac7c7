package com.ixnelix.tourweaver;

import com.ixnelix.tourweaver.b.ContentPane;
import com.ixnelix.tourweaver.b.LoadingWindow;
import com.ixnelix.tourweaver.b.MainWindow;
import com.ixnelix.tourweaver.f.ResourceLoader;

import java.applet.Applet;
import java.awt.Rectangle;

public class TourPlayer {

	public static boolean debugMode=false;
	private Player player;
	private WindowHost windowHost;
	private ResManager resManager;
	private PlayController playController;
	private ActionHandler actionHandler;

	public TourPlayer() {
		player = new Player();
		resManager = new ResourceLoader();
		windowHost = new WindowHost();
		playController = new PlayController(player);
		actionHandler = new ActionHandler(player, playController, windowHost);
		windowHost.setActionReceiver(actionHandler);
		windowHost.setPlayController(playController);
		resManager.setWindowHost(windowHost);
		resManager.setPlayer(player);
		player.addPlayerListener(actionHandler);
		player.setResManager(resManager);
	}

	public void destroy() {
		if (resManager != null)
			resManager.release();
		if (playController != null)
			playController.release();
		if (windowHost != null)
			windowHost.destroy();
		if (player == null)
			return;
		player.destroy();
	}

	public void setBgSoundEnabled(boolean b) {
		actionHandler.setHasBgSound(b);
	}

	public void setWindowBounds(int x, int y, int width, int height) {
		MainWindow w=windowHost.getMainWindow();
		if (w==null)
			return;
		w.setBounds(x, y, width, height);
		ContentPane wContainer=w.getContentPane();
		if (wContainer==null)
			return;
		wContainer.setBounds(0, 0, width, height);
	}

	public boolean hasMapViewer() {
		return windowHost.hasMapViewer();
	}

	public boolean hasSceneViewer() {
		return windowHost.hasSceneViewer();
	}

	public Rectangle getMainWindowBounds() {
		MainWindow w=windowHost.getMainWindow();
		if (w==null)
			return null;
		return w.getBounds();
	}

	public void inputScript(String script) {
		actionHandler.inputScript(script);
	}

	public MainWindow getMainWindow() {
		return windowHost.getMainWindow();
	}

	public LoadingWindow getLoadingWindow() {
		return windowHost.getLoadingWindow();
	}

	public WindowHost getWindowHost() {
		return windowHost;
	}

	public ResManager getResManager() {
		return resManager;
	}

	public PlayerApi getPlayer() {
		return player;
	}

	public void setApplet(Applet applet) {
		actionHandler.setApplet(applet);
	}

	public ActionHandler getActionHandler(){
		return actionHandler;
	}

	public Player getPlayerInstance(){
		return player;
	}
}
