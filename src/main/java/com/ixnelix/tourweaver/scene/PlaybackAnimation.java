package com.ixnelix.tourweaver.scene;

public class PlaybackAnimation extends ViewAnimation
{

    public PlaybackAnimation()
    {
        startPercent = 0;
        endPercent = 100;
        frameCount = 0;
    }

    public long getDuration()
    {
        return elapsed;
    }

    public void start()
    {
        boolean flag = SceneNode.abortFlag;
        if(flag || state != null)
        {
            Node node = target;
            if(flag || node != null)
            {
                node = target;
                BaseRenderer baserenderer = (BaseRenderer)node;
                baserenderer.setOrigin(pan, tilt, roll);
                baserenderer.setTarget(targetPan, targetTilt, targetRoll);
                target.attach(state);
                notifyRenderable(target, 3);
                state.getOwner().setEnabled(false);
            }
        }
    }

    public void setEndPercent(int i)
    {
        endPercent = i;
    }

    public void setSpeed(double d)
    {
        boolean flag = SceneNode.abortFlag;
        elapsed = (int)(d * (double)duration);
        if(!flag)
        {
            if(running)
            {
                endPercent = 1;
                startPercent = (int)(100D * d);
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
        stop();
    }

    // advances the playback by one frame and resumes or pauses at the end of the range
    public void finish()
    {
        boolean flag = SceneNode.abortFlag;
        if(!flag && running)
            return;
        int i;
        if(!flag && frameCount == 0)
        {
            startTime = System.currentTimeMillis();
            frameCount++;
            i = (int)((100D * (double)elapsed) / (double)duration);
        } else
        {
            if(flag && !running)
                startTime = System.currentTimeMillis();
            long l = System.currentTimeMillis();
            elapsed = l - startTime;
            i = frameCount;
            if(!flag)
            {
                // a slow second frame restarts the clock at 30 ms
                if(frameCount == 1 && elapsed >= 100L)
                {
                    elapsed = 30L;
                    startTime = l - 30L;
                }
                frameCount++;
                i = (int)((100D * (double)elapsed) / (double)duration);
            }
        }
        if(!flag)
        {
            if(i > 100)
                i = 100;
            if(i != 100)
                state.setIndex(i);
            if(i - startPercent < endPercent)
                return;
            if(endPercent >= 100)
            {
                resume();
                return;
            }
            i = endPercent;
        }
        if(i >= 100)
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
        return animation == getNext();
    }

    int startPercent;
    int endPercent;
    int frameCount;
}
