package com.ixnelix.tourweaver.data;

import java.util.Enumeration;
import java.util.Vector;

/** A named scene: the link endpoints between its panoramas. */
public class Scene {
	String name;
	Vector endpoints;
	TourCallback callback;

	public Scene(String name, Vector endpoints) {
		this.name = name;
		this.endpoints = endpoints;
	}

	public String getName() {
		return name;
	}

	public void setCallback(TourCallback callback) {
		this.callback = callback;
	}

	public Enumeration getEndpoints() {
		return endpoints.elements();
	}

	// true when one of its endpoints leads to the panorama of this name
	public boolean contains(String target) {
		for (int i = 0; i < endpoints.size(); i++) {
			String t = ((LinkEndpoint) endpoints.elementAt(i)).getTargetName();
			if (t != null && t.equals(target)) {
				return true;
			}
		}
		return false;
	}
}
