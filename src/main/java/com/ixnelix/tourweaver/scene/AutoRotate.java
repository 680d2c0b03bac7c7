/*
 * Animates a panorama view's yaw, pitch and roll from a start orientation to a target over a fixed
 * duration, turning forward or backward around the circle. start() loads the starting angles into
 * the ViewAnimator, picks a direction when the default view is set, and zeroes its motion.
 * finish() runs on each tick: it re-measures timing, re-reads the animator's angles and pushes
 * fresh per-frame steps until the duration has passed. setSpeed() jumps to a fraction of the run,
 * while stop(), pause() and resume() keep the timing fields consistent. Most branches depend on
 * the shared SceneNode.abortFlag.
 */
package com.ixnelix.tourweaver.scene;

import com.ixnelix.tourweaver.animation.ViewAnimator;
import com.ixnelix.tourweaver.popup.InteractivePanel;

public class AutoRotate extends ViewAnimation {
	
	static {
		VIEW_FORWARD = decode("");
		VIEW_BACKWARD = decode("");
		VIEW_DEFAULT = decode("");
	}
	public static final String VIEW_FORWARD;
	public static final String VIEW_BACKWARD;
	public static final String VIEW_DEFAULT;
	/**
	 * Per-frame increments handed to the animator; zoomStep drives roll, not zoom.
	 */
	double yawStep = 0, tiltStep = 0, zoomStep = 0;
	double currentYaw = 0, currentPitch = 0, currentRoll = 0;
	ViewAnimator animator;
	static int framesPerSecond = 25;
	/**
	 * Set when start() chose the direction itself, so an equal start and target pan then asks for
	 * no full turn.
	 */
	boolean reachedTarget = false;
	boolean stopped = false;
	/**
	 * After a stop, the next finish() rebuilds its timing from savedElapsed and one sample of 50
	 * ms.
	 */
	boolean pendingReset = false;
	long savedElapsed = 0;
	/**
	 * Number of ticks timed since lastTickTime, used to average the tick length.
	 */
	int sampleCount = 0;
	long lastDuration = 0;
	long lastTickTime = 0;

	/**
	 * XORs each character with a key that cycles through five values by position, then interns the
	 * result.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int idx = 0; idx < chars.length; idx++) {
			int key;
			switch (idx % 5) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 7;
				break;
			case 2:
				key = 90;
				break;
			case 3:
				key = 103;
				break;
			default:
				key = 32;
			}
			chars[idx] = (char) (chars[idx] ^ key);
		}
		return new String(chars).intern();
	}

	public void start() {
		if (!SceneNode.abortFlag) {
			if (startPoint == null && animator == null)
				return;
			animator.setState(region);
			animator.setOwner(this);
			animator.setSubject(startPoint);
			currentYaw = pan;
			currentPitch = tilt;
			currentRoll = roll;
			// At 25 frames per second, a duration of 2000 ms gives 50 frames.
			framesLeft = (int) (framesPerSecond * (duration / 1000.0));
			applyAngles();
			// Takes the shorter way round: pan 0.5 to target 3.0 gives a difference of 2.5, below
			// PI, so forward; target 5.0 gives 4.5, so backward through zero.
			if (viewName.equals(VIEW_DEFAULT)) {
				reachedTarget = true;
				double diff = Math.abs(targetPan - pan);
				if (targetPan > pan) {
					if (diff > Math.PI)
						viewName = VIEW_BACKWARD;
					else
						viewName = VIEW_FORWARD;
				} else if (targetPan < pan) {
					if (diff > Math.PI)
						viewName = VIEW_FORWARD;
					else
						viewName = VIEW_BACKWARD;
				} else if (targetPan == pan) {
					// With equal pans, the direction follows whether the animator's group has any
					// length.
					GroupNode panorama = (GroupNode) animator.getNode();
					if (panorama.getLength() > 0)
						viewName = VIEW_FORWARD;
					else
						viewName = VIEW_BACKWARD;
				}
			}
			// The view holds still until the first finish() sets real steps.
			animator.setTarget(0, 0, 0);
			computeSteps();
		}
		notifyAnimation(animator, 0);
	}

	private void applyAngles() {
		animator.setAngles(currentYaw, currentPitch, currentRoll);
	}

	public void setView(ViewAnimator animator) {
		if (animator != null)
			this.animator = animator;
	}

	/**
	 * Splits the remaining tilt and roll change evenly over framesLeft, and measures yaw along the
	 * chosen direction, wrapping past 2*PI.
	 */
	private void computeSteps() {
		if (SceneNode.abortFlag) {
			if (framesLeft != 0)
				yawStep = 0;
			return;
		}
		if (framesLeft == 0) {
			yawStep = 0;
			tiltStep = 0;
			zoomStep = 0;
			return;
		}
		zoomStep = (targetRoll - currentRoll) / framesLeft;
		tiltStep = (targetTilt - currentPitch) / framesLeft;
		if (viewName.equals(VIEW_BACKWARD)) {
			double diff = 0;
			if (pan > targetPan) {
				diff = currentYaw - targetPan;
			}
			if (pan < targetPan) {
				if (currentYaw > pan) {
					// yaw already lies between start and target
					if (currentYaw < targetPan)
						diff = 0;
					else
						diff = currentYaw - targetPan;
				} else {
					// Yaw has wrapped below the start, for example yaw 0.5 and target 5.0 give 0.5
					// + 6.283 - 5.0 = 1.783 still to turn.
					diff = currentYaw + 2 * Math.PI - targetPan;
				}
			}
			if (pan == targetPan) {
				if (!reachedTarget) {
					if (currentYaw <= pan)
						diff = 2 * Math.PI - (pan - currentYaw);
					else
						diff = currentYaw - pan;
				}
			}
			// Backward motion lowers yaw, so the step is negative.
			yawStep = -diff / framesLeft;
		} else if (viewName.equals(VIEW_FORWARD)) {
			double sum = 0;
			if (pan < targetPan) {
				sum = targetPan - currentYaw;
			}
			if (pan > targetPan) {
				if (currentYaw > targetPan) {
					// yaw already lies between target and start
					if (currentYaw < pan)
						sum = 0;
					else
						sum = 2 * Math.PI - currentYaw + targetPan;
				} else
					sum = targetPan - currentYaw;
			}
			if (pan == targetPan) {
				if (!reachedTarget) {
					if (currentYaw >= pan)
						sum = 2 * Math.PI - (currentYaw - pan);
					else
						sum = pan - currentYaw;
				}
			}
			yawStep = sum / framesLeft;
		}
	}

	public void stop() {
		if (!SceneNode.abortFlag) {
			if (running) {
				stopped = true;
				if (animator.getNode() != startPoint) {
					animator.setSubject(startPoint);
					animator.reset();
				}
				// Rewinding startTime by elapsed lets timing continue from the same point later.
				startTime = System.currentTimeMillis() - elapsed;
				lastDuration = startTime;
				applyAngles();
			}
			super.stop();
		}
		animator.stop();
	}

	public long getElapsed() {
		return elapsed;
	}

	private double normalizeAngle(double angle) {
		while (true) {
			if (angle < 0) {
				angle += 2 * Math.PI;
				if (SceneNode.abortFlag)
					break;
				continue;
			}
			while (angle > 2 * Math.PI) {
				angle -= 2 * Math.PI;
				if (SceneNode.abortFlag)
					break;
			}
			break;
		}
		return angle;
	}

	public void finish() {
		boolean abort = SceneNode.abortFlag;
		if (!abort && running)
			return;
		boolean wasStopped = abort ? running : stopped;
		if (!wasStopped) {
			long curTime = System.currentTimeMillis();
			elapsed = curTime - startTime;
			lastDuration = curTime - lastTickTime;
			// Average tick length, for example 400 ms over 10 samples gives 40 ms.
			long step = lastDuration / sampleCount;
			if (!abort) {
				// Restores the pre-stop position as if one 50 ms tick had passed, instead of
				// counting the stopped time.
				if (pendingReset) {
					pendingReset = false;
					sampleCount = 1;
					step = 50;
					elapsed = savedElapsed + 50;
					startTime = curTime - elapsed;
					lastTickTime = curTime - 50;
				}
				if (step == 0) {
					step = 1;
				}
			} else if (!pendingReset) {
				step = 1;
			}
			// With 2000 ms total, 500 ms elapsed and 40 ms ticks, 1500 / 40 leaves 37 frames.
			framesLeft = (int) ((duration - elapsed) / step);
		}
		if (abort || wasStopped) {
			stopped = false;
			pendingReset = true;
			startTime = System.currentTimeMillis() - elapsed;
			savedElapsed = elapsed;
		}
		// Starting from the animator's real angles lets each tick correct any drift from the
		// planned path.
		currentYaw = animator.getPan();
		currentPitch = animator.getTilt();
		currentRoll = animator.getRoll();
		computeSteps();
		animator.setTarget(yawStep, tiltStep, zoomStep);
		framesDone++;
		sampleCount++;
		if (!abort) {
			// Until the duration is used up, the animation keeps running; after it, motion is
			// zeroed and resume() resets the counters.
			if (elapsed < duration)
				return;
			animator.setTarget(0, 0, 0);
		}
		resume();
	}

	public void setSpeed(double fraction) {
		boolean abort = SceneNode.abortFlag;
		// For a fraction of 0.25 and 2000 ms this gives 500 ms elapsed, 12 of 50 frames done and
		// 38 left.
		elapsed = (long) (duration * fraction);
		startTime = System.currentTimeMillis() - elapsed;
		lastTickTime = System.currentTimeMillis() - 50;
		sampleCount = 1;
		int totalFrames = (int) (framesPerSecond * (duration / 1000.0));
		framesDone = (int) (fraction * totalFrames);
		framesLeft = totalFrames - framesDone;
		currentPitch = tilt + (targetTilt - tilt) * fraction;
		currentRoll = roll + (targetRoll - roll) * fraction;
		if (viewName.equals(VIEW_BACKWARD)) {
			if (!abort) {
				if (pan > targetPan)
					currentYaw = pan - (pan - targetPan) * fraction;
				else
					currentYaw = pan - (pan + 2 * Math.PI - targetPan) * fraction;
			}
		} else if (abort) {
			currentYaw = pan + 2 * Math.PI * fraction;
		} else {
			// Forward past 2*PI, the distance is the rest of the circle plus the target.
			if (pan > targetPan)
				currentYaw = pan + (2 * Math.PI - pan + targetPan) * fraction;
			else if (pan < targetPan)
				currentYaw = pan + (targetPan - pan) * fraction;
			else if (pan == targetPan)
				currentYaw = pan + 2 * Math.PI * fraction;
		}
		applyAngles();
		if(InteractivePanel.sharedCount != 0) {
			SceneNode.abortFlag = !abort;
		}
	}

	public void pause() {
		super.pause();
		if (!SceneNode.abortFlag && animator == null)
			return;
		animator.pause();
	}

	public void resume() {
		// Clearing framesDone and elapsed lets a later run start from zero.
		animator.pause();
		framesDone = 0;
		elapsed = 0;
		super.resume();
	}

}
