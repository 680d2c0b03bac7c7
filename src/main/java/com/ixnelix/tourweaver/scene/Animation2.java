package com.ixnelix.tourweaver.scene;

import java.util.Enumeration;
import java.util.Vector;

public class Animation2 implements Animation
{

    public void finish()
    {
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isLooping()
    {
        boolean flag = enabled;
        if(!SceneNode.abortFlag)
            flag = !flag;
        return flag;
    }

    public Animation2()
    {
        duration = 0L;
        elapsed = 0L;
        enabled = true;
        running = true;
        startTime = 0L;
        listeners = new Vector();
    }

    public void setSpeed(double d)
    {
    }

    public void pause()
    {
        running = true;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String s)
    {
        name = s;
    }

    public long getDuration()
    {
        return elapsed;
    }

    public void setStartTime(long l)
    {
        duration = l;
    }

    public long getStartTime()
    {
        return duration;
    }

    public void start()
    {
    }

    public void stop()
    {
        enabled = false;
        running = false;
    }

    public void resume()
    {
        enabled = true;
        running = true;
        // hands the region on to the following animation
        if(SceneNode.abortFlag || parent != null)
            parent.setRegion(state);
    }

    public void setParentNode(Node node)
    {
        target = node;
    }

    public Node getParentNode()
    {
        return target;
    }

    public void setRegion(Element region)
    {
        state = region;
    }

    public Element getRegion()
    {
        return state;
    }

    public void setNode(Node node)
    {
        renderable = node;
    }

    public Node getNode()
    {
        return renderable;
    }

    public void setPrevious(Animation animation)
    {
        next = animation;
    }

    public Animation getPrevious()
    {
        return next;
    }

    public void setNext(Animation animation)
    {
        parent = animation;
    }

    public Animation getNext()
    {
        return parent;
    }

    public boolean accepts(Animation animation)
    {
        return false;
    }

    public boolean canFollow(Animation animation)
    {
        return false;
    }

    public void setDelay(long l)
    {
        startTime = l;
    }

    public long getDelay()
    {
        return startTime;
    }

    public synchronized void addListener(PlaybackListener playbacklistener)
    {
        if(SceneNode.abortFlag || !listeners.contains(playbacklistener))
            listeners.addElement(playbacklistener);
    }

    public synchronized void removeListener(PlaybackListener playbacklistener)
    {
        listeners.removeElement(playbacklistener);
    }

    protected synchronized void notifyRenderable(Node node, int i)
    {
        boolean flag = SceneNode.abortFlag;
        for(Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();)
        {
            PlaybackListener playbacklistener = (PlaybackListener)enumeration.nextElement();
            playbacklistener.updateRenderable(this, node, i);
            if(flag)
                break;
        }

    }

    protected synchronized void notifyAnimation(Animation animation, int i)
    {
        boolean flag = SceneNode.abortFlag;
        for(Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();)
        {
            PlaybackListener playbacklistener = (PlaybackListener)enumeration.nextElement();
            playbacklistener.updateAnimation(this, animation, i);
            if(flag)
                break;
        }

    }

    protected synchronized void notifyProgress(double d)
    {
        boolean flag = SceneNode.abortFlag;
        for(Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();)
        {
            PlaybackListener playbacklistener = (PlaybackListener)enumeration.nextElement();
            playbacklistener.updateProgress(this, d);
            if(flag)
                break;
        }

    }

    protected synchronized void notifyPause(String s)
    {
        boolean flag = SceneNode.abortFlag;
        for(Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();)
        {
            PlaybackListener playbacklistener = (PlaybackListener)enumeration.nextElement();
            playbacklistener.pause(s);
            if(flag)
                break;
        }

    }

    protected synchronized void notifyMovieStopped(String s)
    {
        boolean flag = SceneNode.abortFlag;
        for(Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();)
        {
            PlaybackListener playbacklistener = (PlaybackListener)enumeration.nextElement();
            playbacklistener.movieStoped(s);
            if(flag)
                break;
        }

    }

    Node renderable;
    protected Node target;
    protected long duration;
    protected long elapsed;
    protected long startTime;
    String name;
    Animation parent;
    Animation next;
    Vector listeners;
    boolean enabled;
    protected boolean running;
    protected Element state;
}
