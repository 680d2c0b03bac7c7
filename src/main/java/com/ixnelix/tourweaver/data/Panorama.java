/*
 * Holds one panorama's name, its alias (the name by default), its image, and the records set from
 * chunk data: offset, view size, three values, and a byte block with its position. updateImage
 * also stores id and trans, while setBytes keeps the earlier ones. Nothing in this class sets
 * transitionType or transitionTime, so the Position methods return null and 0 unless other code
 * sets them.
 */
package com.ixnelix.tourweaver.data;

import java.awt.Image;

/** A panorama of the tour: its name, alias, image and the records its chunk data give it. */
public class Panorama implements Position {
	String name;
	String alias;
	Image image;
	String transitionType = null;
	long transitionTime = 0;
	int offsetX, offsetY;
	int viewWidth, viewHeight;
	int value1, value2, value3;
	byte[] bytes;
	int id, trans;
	int bytesX, bytesY;

	public Panorama(String name, Image image) {
		this(name, name, image);
	}

	public Panorama(String name, String alias, Image image) {
		this.name = name;
		this.alias = alias;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public Image getImage() {
		return image;
	}

	public String getTransitionType() {
		return transitionType;
	}

	public long getTransitionTime() {
		return transitionTime;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void setViewSize(int w, int h) {
		viewWidth = w;
		viewHeight = h;
	}

	public void setValues(int v1, int v2, int v3) {
		value1 = v1;
		value2 = v2;
		value3 = v3;
	}

	public void updateImage(byte[] data, int id, int trans, int x, int y) {
		this.bytes = data;
		this.id = id;
		this.trans = trans;
		bytesX = x;
		bytesY = y;
	}

	public void setBytes(byte[] data, int x, int y) {
		this.bytes = data;
		bytesX = x;
		bytesY = y;
	}

	/**
	 * After dispose, getImage returns null and the byte block is released.
	 */
	public void dispose() {
		if (image != null) {
			image.flush();
		}
		image = null;
		bytes = null;
	}
}
