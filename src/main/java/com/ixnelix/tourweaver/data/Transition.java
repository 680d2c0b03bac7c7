package com.ixnelix.tourweaver.data;

/** A transition from one position to another. */
public abstract class Transition {
	Position from;
	Position to;

	public void setFrom(Position from) {
		this.from = from;
	}

	public void setTo(Position to) {
		this.to = to;
	}
}
