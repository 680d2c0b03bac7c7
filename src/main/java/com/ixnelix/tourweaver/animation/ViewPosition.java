/*
 * Holds a start and a target camera orientation (heading, pitch, roll) for a move between two view
 * keyframes, along with the panorama nodes those keyframes belong to. setState() reads the angles
 * from a keyframe and its successor. When a panorama is not forward-facing, it turns heading by
 * 180 and passes each angle through AngleUtil.convert. It then sets the duration to the difference
 * between the two keyframes' delays. setAngles and setTargetAngles overwrite the angles directly
 * and skip that conversion.
 */
package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.scene.Animation;
import com.ixnelix.tourweaver.scene.Animation2;
import com.ixnelix.tourweaver.scene.GroupNode;
import com.ixnelix.tourweaver.scene.ViewKeyframe;
import com.ixnelix.tourweaver.util.AngleUtil;

public class ViewPosition extends Animation2
{

	ViewKeyframe view;
	double heading, pitch, roll;
	double targetHeading, targetPitch, targetRoll;
	GroupNode fromPanorama;
	GroupNode toPanorama;
	int sampleCount;
	int stepIndex;
	int pendingSteps;
	String name;

	private static String defaultName;

	static
	{
		// the literal is stored XOR-masked with a five-value key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 106;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 75;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		defaultName = new String(chars).intern();
	}
	
	public ViewPosition()
	{
		heading = 0;
		pitch = 0;
		roll = 0;
		targetHeading = 0;
		targetPitch = 0;
		targetRoll = 0;
		sampleCount = 6;
		stepIndex = 0;
		pendingSteps = 0;
		// The name keeps this static default until setState replaces it with the keyframe's
		// viewName.
		name = defaultName;
	}

	/**
	 * The keyframe's parent, and its successor's, must be a GroupNode, and any successor must be a
	 * ViewKeyframe, or the casts throw. Delays of 2000 and 5000 give a duration of 3000. With no
	 * successor, the target angles, toPanorama and duration keep their earlier values.
	 */
	public void setState(ViewKeyframe state)
	{
		this.view = state;

		name = state.viewName;

		heading = state.getPan();
		pitch = state.getTilt();
		roll = state.getRoll();

		this.fromPanorama = (GroupNode) state.getParentNode();
		if (!this.fromPanorama.isForward())
		{
			heading = AngleUtil.convert(heading + 180);
			pitch = AngleUtil.convert(pitch);
			roll = AngleUtil.convert(roll);
		}

		Animation next = state.getNext();
		if (next != null)
		{
			ViewKeyframe nextState = (ViewKeyframe) next;
			targetHeading = nextState.getPan();
			targetPitch = nextState.getTilt();
			targetRoll = nextState.getRoll();

			this.toPanorama = (GroupNode) nextState.getParentNode();
			if (!this.toPanorama.isForward())
			{
				targetHeading = AngleUtil.convert(targetHeading + 180);
				targetPitch = AngleUtil.convert(targetPitch);
				targetRoll = AngleUtil.convert(targetRoll);
			}

			setDuration(nextState.getDelay() - state.getDelay());
		}
	}

	public void setAngles(double heading, double pitch, double roll)
	{
		this.heading = heading;
		this.pitch = pitch;
		this.roll = roll;
	}

	public void setTargetAngles(double heading, double pitch, double fov)
	{
		this.targetHeading = heading;
		this.targetPitch = pitch;
		this.targetRoll = fov;
	}
}
