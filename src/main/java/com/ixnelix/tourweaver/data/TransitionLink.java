package com.ixnelix.tourweaver.data;

/** A link that runs a transition of a duration to a target view. */
public class TransitionLink extends LinkBase {
	Transition transition;
	long duration;
	TourCallback callback;
	double pan, tilt, fov;

	public void setTransition(Transition transition) {
		this.transition = transition;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setCallback(TourCallback callback) {
		this.callback = callback;
	}

	public void setTargetView(double pan, double tilt, double fov) {
		this.pan = pan;
		this.tilt = tilt;
		this.fov = fov;
	}
}
