package com.ixnelix.tourweaver.scene;

/** A key frame of a view path: a panorama, the view angles on it and the time they are reached; key frames chain through next. */
public class ViewKeyframe extends Animation2 {
	public String viewName = AutoRotate.VIEW_DEFAULT;
	double pan;
	double tilt;
	double roll;

	public ViewKeyframe(GroupNode panorama, double pan, double tilt, double roll, long time) {
		setParentNode(panorama);
		this.pan = pan;
		this.tilt = tilt;
		this.roll = roll;
		setDelay(time);
	}

	public double getPan() {
		return pan;
	}

	public double getTilt() {
		return tilt;
	}

	public double getRoll() {
		return roll;
	}
}
