package com.ixnelix.tourweaver.data;

/** Callback of the tour data, handed on to settings, scenes, endpoints and links; the store only passes it along. */
public interface TourCallback {
}
