/*
 * Declares callbacks that report an animation's state changes for a node or another animation, its
 * progress value, and pauses and stops named by string.
 */
package com.ixnelix.tourweaver.scene;

public interface PlaybackListener {
    public void updateRenderable(Animation animation, Node node, int state);

    public void updateAnimation(Animation animation, Animation other, int state);

    public void updateProgress(Animation animation, double progress);

    public void pause(String name);

    public void movieStopped(String name);
}
