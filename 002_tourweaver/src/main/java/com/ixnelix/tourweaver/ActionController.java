package com.ixnelix.tourweaver;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.util.Hashtable;

import com.ixnelix.tourweaver.parse.Element;

/** Registers the tour's components by name and runs their scripts. */
public class ActionController implements PlayerEvent {

	public static boolean skipChecks = false;

	PlayerModel model;
	PlayController playController;
	ViewManager viewManager;
	Applet applet;
	boolean hasBgSound = true;
	Hashtable components = new Hashtable();

	public ActionController(PlayerModel model, PlayController playController, ViewManager viewManager) {
		this.model = model;
		this.playController = playController;
		this.viewManager = viewManager;
	}

	public void setApplet(Applet applet) {
		this.applet = applet;
	}

	public void setHasBgSound(boolean hasBgSound) {
		this.hasBgSound = hasBgSound;
	}

	public void registerComponent(Component c) {
		if (c.getName() != null)
			components.put(c.getName(), c);
	}

	public void removeListbox() {
	}

	public void inputScript(String script) {
	}

	public void stateChanged(int state, int percent) {
	}

	public void markupLoaded(Element root) {
	}

	public void imageLoaded(Image image, String name) {
	}

	public void dataLoaded(byte[] data, String name) {
	}
}
