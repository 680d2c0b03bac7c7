/*
 * Animates a panorama view's yaw, pitch and roll from start angles to target angles in steps that
 * are sized per frame. start() binds the view, sets the starting angles and, in loop mode, picks
 * the shorter way around for yaw. After that, each finish() call measures the average frame time,
 * recomputes how many steps remain, and gives the view one per-step increment. setSpeed() seeks to
 * a fraction of the run. stop() and finish() share the paused and firstFrame flags, so timing
 * carries on correctly after a pause.
 */
package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.scene.GroupNode;
import com.ixnelix.tourweaver.ui.InteractivePanel;

/**
 * Rotates the view from its start angles to its target angles.
 */
public class AutoRotation extends ViewPosition {
    public static final String MODE_LOOP = decode("");
    public static final String DIRECTION_FORWARD = decode("");
    public static final String DIRECTION_BACKWARD = decode("");
    
    ViewAnimator view;
    
    /**
     * Shared by all instances; the full run is framesPerSecond times duration in seconds, so 25
     * fps over 4000 ms gives 100 steps.
     */
    static int framesPerSecond = 25;

    /**
     * Per-step increments handed to the view as its target; computeSpeed() derives them from the
     * remaining difference and stepIndex.
     */
    double stepYaw = 0;
    double stepPitch = 0;
    double stepRoll = 0;
    double currentYaw = 0;
    double currentPitch = 0;
    double currentRoll = 0;
    
    /**
     * Set only in loop mode; when heading equals targetHeading, it stops computeSpeed() from
     * adding a full turn of yaw.
     */
    boolean wrapped = false;
    
    /**
     * paused is set by stop(), and the next finish() turns it into firstFrame, so the tick after a
     * resume uses a fixed 50 ms step.
     */
    boolean paused = false;
    boolean firstFrame = false;

    /**
     * Elapsed time captured on resume; the first frame afterwards continues from this value plus
     * 50 ms.
     */
    long resumeElapsed = 0;
    /**
     * frameCounter and lastTickTime form the window that finish() averages to estimate the time
     * per frame.
     */
    int frameCounter = 0;
    long lastElapsed = 0;
    long lastTickTime = 0;

    // Constant strings are stored XOR-masked.
    private static String decode(String encoded) {
        // XOR with a key that repeats every five characters, so the same call both masks and
        // unmasks.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void start() {
        // With no source panorama and no view there is nothing to drive, so start() returns;
        // otherwise the view takes the region state and this animation as owner.
        if (fromPanorama == null) {
            if (view == null) {
                return;
            }
            view.setState(region);
            view.setOwner(this);
        } else {
            view.setState(region);
            view.setOwner(this);
        }
        view.setSubject(fromPanorama);
        currentYaw = heading;
        currentPitch = pitch;
        currentRoll = roll;
        stepIndex = (int) (framesPerSecond * (duration / 1000.0));
        // The view is put at the start angles before the direction choice and the speed
        // calculation.
        applyAngles();
        if (name.equals(MODE_LOOP)) {
            wrapped = true;
            // The raw gap decides the way round: above PI, the opposite direction is shorter. For
            // example, heading 0.5 and target 5.5 give a gap of 5.0, so the rotation goes
            // backward.
            double angle = Math.abs(targetHeading - heading);
            if (targetHeading > heading) {
                if (angle > Math.PI) {
                    name = DIRECTION_BACKWARD;
                } else {
                    name = DIRECTION_FORWARD;
                }
            } else if (targetHeading < heading) {
                if (angle > Math.PI) {
                    name = DIRECTION_FORWARD;
                } else {
                    name = DIRECTION_BACKWARD;
                }
            } else if (targetHeading == heading) {
                GroupNode panorama = (GroupNode) view.getNode();
                if (panorama.getLength() > 0) {
                    name = DIRECTION_FORWARD;
                } else {
                    name = DIRECTION_BACKWARD;
                }
            }
        }
        // A zero target keeps the view still until the first finish() tick supplies real
        // increments.
        view.setTarget(0, 0, 0);
        computeSpeed();
        notifyAnimation(view, 0);
    }
    
    private void applyAngles() {
        view.setAngles(currentYaw, currentPitch, currentRoll);
    }
    
    public void setView(ViewAnimator view) {
        if (view != null) {
            this.view = view;
        }
    }

    private void computeSpeed() {
        // With no steps left, all increments are zeroed, which also avoids dividing by zero below.
        if (stepIndex == 0) {
            stepYaw = 0;
            stepPitch = 0;
            stepRoll = 0;
            return;
        } else {
            stepRoll = (targetRoll - currentRoll) / stepIndex;
            stepPitch = (targetPitch - currentPitch) / stepIndex;
        }
        double diff = 0;
        if (name.equals(DIRECTION_BACKWARD)) {
            if (heading > targetHeading) {
                diff = currentYaw - targetHeading;
            } else if (heading < targetHeading) {
                if (currentYaw < heading && currentYaw > targetHeading) {
                    diff = 0;
                } else if (currentYaw <= heading) {
                    // Crossing zero when going backward adds a full turn: heading 1 and target 5
                    // with currentYaw 1 give a diff of 1+2π−5 ≈ 2.28, which over 50 steps is a
                    // stepYaw of about −0.046.
                    diff = currentYaw + 2 * Math.PI - targetHeading;
                } else {
                    diff = currentYaw - targetHeading;
                }
            } else if (heading == targetHeading) {
                if (!wrapped) {
                    if (currentYaw <= heading) {
                        diff = (2 * Math.PI - (heading - currentYaw));
                    } else {
                        diff = currentYaw - heading;
                    }
                }
            }
            stepYaw = -diff / stepIndex;
        } else if (name.equals(DIRECTION_FORWARD)) {
            if (heading < targetHeading) {
                diff = targetHeading - currentYaw;
            } else if (heading > targetHeading) {
                if (currentYaw < targetHeading && currentYaw > heading) {
                    diff = 0;
                } else if (currentYaw > targetHeading) {
                    // Forward wrap past 2π: the rest of the turn from currentYaw, plus
                    // targetHeading.
                    diff = 2 * Math.PI - currentYaw + targetHeading;
                } else {
                    diff = targetHeading - currentYaw;
                }
            } else if (heading == targetHeading) {
                if (!wrapped) {
                    if (currentYaw >= heading) {
                        diff = (2 * Math.PI - (currentYaw - heading));
                    } else {
                        diff = heading - currentYaw;
                    }
                }
            }
            stepYaw = diff / stepIndex;
        }
    }

    /**
     * Pauses the animation.
     */
    @Override
    public void stop() {
        if (running) {
            paused = true;
            if (view.getNode() != fromPanorama) {
                view.setSubject(fromPanorama);
                view.reset();
            }
            // Moves startTime back so that elapsed is kept while the animation is paused.
            startTime = System.currentTimeMillis() - elapsed;
            lastElapsed = startTime;
            applyAngles();
        }
        super.stop();
        view.stop();
    }

    /**
     * Returns the elapsed animation time.
     * 
     * @return time elapsed.
     */
    public long getElapsed() {
        return elapsed;
    }

    @Override
    public void finish() {
        if (!running) { // animation is active
            if (!paused) {
                long currentTime = System.currentTimeMillis();
                elapsed = currentTime - startTime;
                lastElapsed = currentTime - lastTickTime;
                // Average frame time over the window. For example, 500 ms over 10 frames gives 50
                // ms, and with duration 4000 and elapsed 1000 this yields stepIndex 60.
                long timeStep = lastElapsed / frameCounter;
                if (firstFrame) {
                    timeStep = 50;
                    elapsed = resumeElapsed + 50;
                    startTime = currentTime - elapsed;
                    lastTickTime = currentTime - 50L;
                    frameCounter = 1;
                    firstFrame = false;
                }
                // A clamp to 1 ms keeps the stepIndex division defined when frames come faster
                // than the clock resolution.
                if (timeStep == 0) {
                    timeStep = 1;
                }
                stepIndex = (int) ((duration - elapsed) / (timeStep));
            } else {
                paused = false;
                firstFrame = true;
                startTime = System.currentTimeMillis() - elapsed;
                resumeElapsed = elapsed;
            }
            // Increments are recomputed from the view's actual angles, so drift or user input is
            // absorbed on each tick.
            currentYaw = view.getPan();
            currentPitch = view.getTilt();
            currentRoll = view.getRoll();
            computeSpeed();
            view.setTarget(stepYaw, stepPitch, stepRoll);
            pendingSteps++;
            frameCounter++;
            // Once the duration has passed, motion is zeroed and resume() resets the counters.
            if (elapsed >= duration) {
                view.setTarget(0, 0, 0);
                resume();
            }
        }
    }

    @Override
    public void setSpeed(double offset) {
        // offset is a fraction of the run. With duration 4000 and offset 0.25, elapsed becomes
        // 1000; with 100 total steps, 25 count as done and stepIndex becomes 75.
        elapsed = (long) (offset * duration);
        startTime = System.currentTimeMillis() - elapsed;
        
        lastTickTime = System.currentTimeMillis() - 50L;
        frameCounter = 1;
        
        int totalSteps = (int) (framesPerSecond * (duration / 1000.0));
        pendingSteps = (int) (offset * totalSteps);
        stepIndex = totalSteps - pendingSteps;
        currentPitch = pitch + offset * (targetPitch - pitch);
        currentRoll = roll + offset * (targetRoll - roll);
        
        if (name.equals(DIRECTION_BACKWARD)) {
            if (heading > targetHeading) {
                currentYaw = heading - offset * (heading - targetHeading);
            } else {
                // Backward with the target ahead: heading 1, target 5 and offset 0.25 give a yaw
                // of 1−0.25×2.28 ≈ 0.43.
                currentYaw = heading - offset * (heading + 2 * Math.PI - targetHeading);
            }
        } else {
            if (heading < targetHeading) {
                currentYaw = heading + offset * (targetHeading - heading);
            } else if (heading > targetHeading) {
                currentYaw = heading + offset * (2 * Math.PI - heading + targetHeading);
            } else if (heading == targetHeading) {
                // Equal headings mean one full forward turn, scaled by offset.
                currentYaw = heading + offset * 2 * Math.PI;
            }
        }
        applyAngles();
        // When the ui panel's toggled flag is set, each seek increments the popup panel's shared
        // counter.
        if (InteractivePanel.toggled) {
            com.ixnelix.tourweaver.popup.InteractivePanel.sharedCount++;
        }
    }

    @Override
    public void pause() {
        super.pause();
        // A view may never have been set, so the superclass pause still runs but the view call is
        // skipped.
        if (view == null) {
            return;
        }
        view.pause();
    }

    @Override
    public void resume() {
        // Halts the view's motion and clears pendingSteps and elapsed before the superclass takes
        // over, so a later start begins from zero.
        view.pause();
        pendingSteps = 0;
        elapsed = 0;
        super.resume();
    }

}
