/*
 * Wraps one auto-pan request for a scene viewer as a Task: the six-argument constructor stores the
 * target viewer, the three angles and a mode, and run later hands them to the viewer's
 * autoPanScene.
 */
package com.ixnelix.tourweaver.invoke;

import com.ixnelix.tourweaver.popup.InteractivePanel;
import com.ixnelix.tourweaver.popup.SceneViewer;

public class AutoPan implements Task {
    private double pitch = 0, yaw = 0, roll = 0;
    private SceneViewer scene = null;
    private String sceneName = null;
    private int mode = 0;
    public static int instanceCount = 0;

    public AutoPan() {
        // Counts instances only while the panel's shared counter is nonzero, and the six-argument
        // constructor raises that counter only while instanceCount is nonzero.
        if( InteractivePanel.sharedCount != 0 ) instanceCount++;
    }

    public AutoPan( SceneViewer scene, double pitch, double yaw, double roll, String sceneName, int mode )
    {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
        this.scene = scene;
        this.sceneName = sceneName;
        this.mode = mode;
        if( instanceCount != 0 ) InteractivePanel.sharedCount++;
    }

    public void run(){
        // The int overload, with each angle truncated toward zero, is used only when no instance
        // has been counted and mode is 0; any other case passes the doubles unchanged.
        if( instanceCount == 0 && mode == 0 )
            scene.autoPanScene((int)pitch, (int)yaw, (int)roll );
        else
            scene.autoPanScene(pitch, yaw, roll );
    }

}
