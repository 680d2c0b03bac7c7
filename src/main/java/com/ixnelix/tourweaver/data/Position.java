package com.ixnelix.tourweaver.data;

/** A place a link leads to, with the transition that brings the view there. */
public interface Position {
	public String getTransitionType();
	public long getTransitionTime();
}
