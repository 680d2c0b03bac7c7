/*
 * Forwards each loader event to its listeners in registration order. For an image, it first stores
 * a Panorama in its TourDataStore, so listeners already find it there. The first image's name
 * becomes currentName unless a name was set before. destroy disposes the store and drops the
 * listeners.
 */
package com.ixnelix.tourweaver;

import java.awt.Image;
import java.util.Vector;

import com.ixnelix.tourweaver.data.Panorama;
import com.ixnelix.tourweaver.parse.Element;
import com.ixnelix.tourweaver.scene.Movie;

/**
 * The tour as loaded: every image of the package is a panorama of the data
 * store, in package order, the first one current. Each loader event is handed
 * on to the model's listeners.
 */
public class PlayerModel implements DataModel, PlayerEvent {

	Vector listeners = new Vector();
	ResourceManager resManager;
	TourDataStore dataStore = new TourDataStore();
	/**
	 * Null until the first image or setCurrentName; ViewManager shows this name on the ready
	 * state.
	 */
	String currentName;
	Movie movie = new Movie();

	public void addPlayerListener(PlayerEvent listener) {
		listeners.addElement(listener);
	}

	public void setResManager(ResourceManager resManager) {
		this.resManager = resManager;
	}

	public TourDataStore getDataStore() {
		return dataStore;
	}

	public String getCurrentName() {
		return currentName;
	}

	public void setCurrentName(String name) {
		currentName = name;
	}

	public Movie getCurMovie() {
		return movie;
	}

	public void destroy() {
		// Listeners are removed after the store is disposed, so no later event from this model
		// reaches them.
		dataStore.dispose();
		listeners.removeAllElements();
	}

	public void stateChanged(int state, int percent) {
		for (int i = 0; i < listeners.size(); i++)
			((PlayerEvent) listeners.elementAt(i)).stateChanged(state, percent);
	}

	public void markupLoaded(Element root) {
		for (int i = 0; i < listeners.size(); i++)
			((PlayerEvent) listeners.elementAt(i)).markupLoaded(root);
	}

	public void imageLoaded(Image image, String name) {
		dataStore.addPano(new Panorama(name, image));
		if (currentName == null)
			currentName = name;
		for (int i = 0; i < listeners.size(); i++)
			((PlayerEvent) listeners.elementAt(i)).imageLoaded(image, name);
	}

	public void dataLoaded(byte[] data, String name) {
		for (int i = 0; i < listeners.size(); i++)
			((PlayerEvent) listeners.elementAt(i)).dataLoaded(data, name);
	}
}
