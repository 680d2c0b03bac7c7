package com.ixnelix.tourweaver.scene;

/** The tour movie being played: whether it plays, and whether a transition is rendering. */
public class Movie {
	boolean transition = false;
	boolean playing = false;

	public Movie() {
	}

	public void setTransition(boolean transition) {
		this.transition = transition;
	}

	public boolean isTransition() {
		return transition;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isPlaying() {
		return playing;
	}
}
