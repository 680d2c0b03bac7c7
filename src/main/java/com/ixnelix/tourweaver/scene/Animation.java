/*
 * Declares the contract for a named, timed animation: playback controls (start, stop, pause,
 * resume, finish), speed, elapsed time, duration and delay. It also covers links to a previous and
 * next animation, the Node, parent Node and Element region it works on, and PlaybackListener
 * registration.
 */
package com.ixnelix.tourweaver.scene;

public interface Animation {
    /**
     * Playback state codes numbered 1 to 4, in the order idle, running, paused, done.
     */
    public final static int STATE_IDLE = 1;
    public final static int STATE_RUNNING = 2;
    public final static int STATE_PAUSED = 3;
    public final static int STATE_DONE = 4;

    public void setName(String name);

    public String getName();

    public void start();

    public void stop();

    public void pause();

    public void resume();

    public void finish();

    public void setSpeed(double speed);

    public long getElapsed();

    public void setDuration(long time);

    public long getDuration();

    public boolean isLooping();

    public void setNext(Animation next);

    public Animation getNext();

    public void setNode(Node node);

    public Node getNode();

    public void setRegion(Element region);

    public Element getRegion();

    public void setParentNode(Node node);

    public void addListener(PlaybackListener listener);

    public void removeListener(PlaybackListener listener);

    public Node getParentNode();

    public Animation getPrevious();

    public void setPrevious(Animation previous);

    public boolean canFollow(Animation animation);

    public void setDelay(long delay);

    public long getDelay();

    public boolean accepts(Animation animation);
}
