/*
 * Plays a view transition against the wall clock. start gives the origin and target angles to the
 * target node as a BaseRenderer, attaches the region and disables the region's owner. finish is
 * then called per frame; it turns the time since the first frame into a percentage of duration and
 * writes it to the region's index. setSpeed seeks by setting elapsed to a fraction of duration and
 * choosing a start and end percent, and resume resets the frame counter and elapsed time so the
 * next finish starts a fresh clock.
 */
package com.ixnelix.tourweaver.scene;

public class PlaybackAnimation extends ViewAnimation
{

    /**
     * The default range covers the whole animation, 0 to 100 percent, with no frames counted yet.
     */
    public PlaybackAnimation()
    {
        startPercent = 0;
        endPercent = 100;
        frameCount = 0;
    }

    public long getElapsed()
    {
        return elapsed;
    }

    public void start()
    {
        boolean flag = SceneNode.abortFlag;
        // Without SceneNode.abortFlag nothing happens unless both a region and a target node are
        // set.
        if(flag || region != null)
        {
            Node node = target;
            if(flag || node != null)
            {
                node = target;
                // The target node must be a BaseRenderer, or the cast throws ClassCastException.
                BaseRenderer renderer = (BaseRenderer)node;
                renderer.setOrigin(pan, tilt, roll);
                renderer.setTarget(targetPan, targetTilt, targetRoll);
                target.attach(region);
                notifyRenderable(target, 3);
                region.getOwner().setEnabled(false);
            }
        }
    }

    public void setEndPercent(int percent)
    {
        endPercent = percent;
    }

    public void setSpeed(double fraction)
    {
        boolean flag = SceneNode.abortFlag;
        // For example, fraction 0.25 with duration 4000 gives elapsed 1000.
        elapsed = (int)(fraction * duration);
        if(!flag)
        {
            if(running)
            {
                // While running, the range becomes startPercent = 100 × fraction with endPercent
                // 1, so fraction 0.25 gives a start of 25.
                endPercent = 1;
                startPercent = (int)(100D * fraction);
                if(flag)
                {
                    endPercent = 100;
                    startPercent = 0;
                }
            } else
            {
                endPercent = 100;
                startPercent = 0;
            }
        } else
        {
            startPercent = 0;
        }
        // stop clears running, so the next finish does not return at its running check.
        stop();
    }

    // advances the playback by one frame and resumes or pauses at the end of the range
    public void finish()
    {
        boolean flag = SceneNode.abortFlag;
        if(!flag && running)
            return;
        int percent;
        // On the first frame the clock starts now, and the percent comes from the elapsed value
        // left by setSpeed, e.g. 1000 of 4000 gives 25.
        if(!flag && frameCount == 0)
        {
            startTime = System.currentTimeMillis();
            frameCount++;
            percent = (int)((100D * elapsed) / duration);
        } else
        {
            if(flag && !running)
                startTime = System.currentTimeMillis();
            long now = System.currentTimeMillis();
            // Later frames measure from startTime, e.g. 1500 ms into a 3000 ms duration gives 50
            // percent.
            elapsed = now - startTime;
            percent = frameCount;
            if(!flag)
            {
                // a slow second frame restarts the clock at 30 ms
                if(frameCount == 1 && elapsed >= 100L)
                {
                    elapsed = 30L;
                    startTime = now - 30L;
                }
                frameCount++;
                percent = (int)((100D * elapsed) / duration);
            }
        }
        if(!flag)
        {
            if(percent > 100)
                percent = 100;
            // Index 100 is never written, so the region keeps the last lower value.
            if(percent != 100)
                region.setIndex(percent);
            // With startPercent 0 and endPercent 100, playback continues until percent reaches the
            // 100 cap.
            if(percent - startPercent < endPercent)
                return;
            // A full range ends in resume, which resets frameCount and elapsed; a partial range
            // falls through to pause.
            if(endPercent >= 100)
            {
                resume();
                return;
            }
            percent = endPercent;
        }
        if(percent >= 100)
            return;
        pause();
    }

    public void onReset()
    {
    }

    public void resume()
    {
        super.resume();
        frameCount = 0;
        elapsed = 0L;
    }

    public boolean accepts(Animation animation)
    {
        // Only the linked next animation is accepted, compared by reference.
        return animation == getNext();
    }

    int startPercent;
    int endPercent;
    int frameCount;
}
