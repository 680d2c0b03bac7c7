package com.ixnelix.tourweaver.data;

/** The link of an endpoint with no peer, or whose ends lie on one panorama. */
public class PlaceholderLink extends LinkBase {
	TourSettings settings;

	public void setSettings(TourSettings settings) {
		this.settings = settings;
	}
}
