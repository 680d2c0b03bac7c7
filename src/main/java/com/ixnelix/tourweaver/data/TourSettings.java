package com.ixnelix.tourweaver.data;

/** Settings shared by the placeholder links, with the tour callback. */
public class TourSettings {
	TourCallback callback;

	public void setCallback(TourCallback callback) {
		this.callback = callback;
	}
}
