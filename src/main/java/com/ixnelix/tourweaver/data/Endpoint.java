package com.ixnelix.tourweaver.data;

/** One end of a scene's link, placed on a position. */
public class Endpoint {
	Position position;

	public Position getPosition() {
		return position;
	}
}
