package com.ixnelix.tourweaver;

import com.ixnelix.tourweaver.parse.Element;

import java.awt.Image;

/**
 * What the loader hands on while a tour package loads: the state (one of the
 * ResourceManager.STATE_* values) with the percent read, the markup root,
 * each image and each other entry.
 */
public interface PlayerEvent {

	public void stateChanged(int state, int percent);

	public void markupLoaded(Element root);

	public void imageLoaded(Image image, String name);

	public void dataLoaded(byte[] data, String name);
}
