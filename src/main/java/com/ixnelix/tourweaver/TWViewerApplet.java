/*
 * Creates a TourPlayer in init, puts its loading window over the whole applet and registers itself
 * with the resource manager. start begins the one load, and on STATE_READY the main window
 * replaces the loading window on the AWT event thread. start and stop turn the background sound on
 * and off, and key events are passed to the main window.
 */
package com.ixnelix.tourweaver;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.KeyEvent;

import com.ixnelix.tourweaver.parse.Element;
import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.popup.TourPanel;
import com.ixnelix.tourweaver.ui.ProgressPanel;

/**
 * The applet that starts the viewer: it shows the loading window, loads the
 * tour package named by the "tour" parameter and then shows the main window.
 */
public class TWViewerApplet extends Applet implements PlayerEvent {

	/**
	 * Set by init to the applet last initialised.
	 */
	public static TWViewerApplet instance;

	private TourPlayer tourPlayer;
	/**
	 * Guards start, so a later start after stop only re-enables sound instead of loading again.
	 */
	private boolean loading;

	public void init() {
		instance = this;
		// With no layout manager, each child gets its bounds set by hand.
		setLayout(null);
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		TourUtils.setBaseUrl(getCodeBase());
		tourPlayer = new TourPlayer();
		tourPlayer.setApplet(this);
		tourPlayer.getResourceManager().setController(this);
		ProgressPanel loadingWindow = tourPlayer.getLoadingWindow();
		loadingWindow.setBounds(0, 0, getWidth(), getHeight());
		add(loadingWindow);
	}

	public void start() {
		tourPlayer.setBgSoundEnabled(true);
		if (loading)
			return;
		loading = true;
		tourPlayer.getResourceManager().load(getParameter("tour"));
	}

	public void stop() {
		tourPlayer.setBgSoundEnabled(false);
	}

	public void destroy() {
		if (tourPlayer != null)
			tourPlayer.destroy();
		removeAll();
	}

	public DataModel getPlayer() {
		return tourPlayer == null ? null : tourPlayer.getModelInterface();
	}

	public DataModel getViewer() {
		return getPlayer();
	}

	public TourPlayer getTourPlayer() {
		return tourPlayer;
	}

	private void showMainWindow() {
		TourPanel window = tourPlayer.getMainWindow();
		// Does nothing without a window or once it is added, so a repeated ready state is
		// harmless.
		if (window == null || window.getParent() == this)
			return;
		tourPlayer.setWindowBounds(0, 0, getWidth(), getHeight());
		window.distributeComponents();
		add(window);
		remove(tourPlayer.getLoadingWindow());
		validate();
		window.repaint();
	}

	// the applet holds the focus: keys go on to the main window
	public void processKeyEvent(KeyEvent e) {
		TourPanel window = tourPlayer.getMainWindow();
		if (window != null)
			window.processKeyEvent(e);
	}

	public void stateChanged(int state, int percent) {
		if (state != ResourceManager.STATE_READY)
			return;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				showMainWindow();
			}
		});
	}

	public void markupLoaded(Element root) {
	}

	public void imageLoaded(Image image, String name) {
	}

	public void dataLoaded(byte[] data, String name) {
	}
}
