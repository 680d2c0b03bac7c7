/*
 * Holds a view transition's starting and target pan, tilt and roll, set either directly through
 * setAngles and setTargetAngles or taken from a ViewKeyframe and the keyframe linked after it.
 * setView also records each keyframe's parent GroupNode. When that group is not forward, it adds
 * 180 to the pan and passes all three angles through AngleUtil.convert. It then sets the duration
 * to the difference of the two keyframe delays. The name built once in the static initializer is
 * the viewName each new instance starts with until setView replaces it.
 */
package com.ixnelix.tourweaver.scene;

import com.ixnelix.tourweaver.util.AngleUtil;

public class ViewAnimation extends Animation2
{

    private static String defaultViewName;

    /**
     * frameRate starts at 6, framesLeft and framesDone at 0, and the instance takes the shared
     * default view name.
     */
    public ViewAnimation()
    {
        pan = 0.0D;
        tilt = 0.0D;
        roll = 0.0D;
        targetPan = 0.0D;
        targetTilt = 0.0D;
        targetRoll = 0.0D;
        frameRate = 6;
        framesLeft = 0;
        framesDone = 0;
        viewName = defaultViewName;
    }

    public void setView(ViewKeyframe keyframe)
    {
        boolean flag = SceneNode.abortFlag;
        view = keyframe;
        viewName = keyframe.viewName;
        pan = keyframe.getPan();
        tilt = keyframe.getTilt();
        roll = keyframe.getRoll();
        // The keyframe's parent must be a GroupNode; its isForward result decides whether the
        // start view is turned around.
        startPoint = (GroupNode)keyframe.getParentNode();
        Animation animation = this;
        if(!flag)
        {
            if(!startPoint.isForward())
            {
                pan += 180D;
                pan = AngleUtil.convert(pan);
                tilt = AngleUtil.convert(tilt);
                roll = AngleUtil.convert(roll);
            }
            // Without SceneNode.abortFlag the target comes from the keyframe linked after this
            // one; if none is linked, the targets and duration keep their earlier values.
            animation = keyframe.getNext();
        }
        if(flag || animation != null)
        {
            // The following animation must be a ViewKeyframe, or the cast fails.
            ViewKeyframe nextKeyframe = (ViewKeyframe)animation;
            targetPan = nextKeyframe.getPan();
            targetTilt = nextKeyframe.getTilt();
            targetRoll = nextKeyframe.getRoll();
            endPoint = (GroupNode)nextKeyframe.getParentNode();
            if(!flag)
            {
                if(!endPoint.isForward())
                {
                    targetPan += 180D;
                    targetPan = AngleUtil.convert(targetPan);
                    targetTilt = AngleUtil.convert(targetTilt);
                    targetRoll = AngleUtil.convert(targetRoll);
                }
            }
            // For example, delays of 2000 and 5000 give a duration of 3000.
            setDuration(nextKeyframe.getDelay() - keyframe.getDelay());
        }
    }

    public void setAngles(double pan, double tilt, double roll)
    {
        this.pan = pan;
        this.tilt = tilt;
        this.roll = roll;
    }

    public void setTargetAngles(double targetPan, double targetTilt, double targetRoll)
    {
        this.targetPan = targetPan;
        this.targetTilt = targetTilt;
        this.targetRoll = targetRoll;
    }

    // decodes the default view name
    static 
    {
        char ac[] = "".toCharArray();
        int i = 0;
        // The loop runs only for a non-empty array, XORing each char with a key chosen by its
        // index modulo 5.
        if (ac.length > 0) do
        {
            char c;
            switch(i % 5)
            {
            default:
                c = '(';
                break;

            case 0: // '\0'
                c = '+';
                break;

            case 1: // '\001'
                c = 'D';
                break;

            case 2: // '\002'
                c = 'T';
                break;

            case 3: // '\003'
                c = '\020';
                break;
            }
            ac[i] = (char)(ac[i] ^ c);
            i++;
        } while(i < ac.length);
        // Interned, so every instance refers to one shared String.
        defaultViewName = (new String(ac)).intern();
    }

    double pan;
    double tilt;
    double roll;
    double targetPan;
    double targetTilt;
    double targetRoll;
    GroupNode startPoint;
    GroupNode endPoint;
    ViewKeyframe view;
    int frameRate;
    int framesLeft;
    int framesDone;
    String viewName;
}
