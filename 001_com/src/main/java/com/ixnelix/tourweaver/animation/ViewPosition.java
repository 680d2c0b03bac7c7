package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parser.ImageUtils;

public class ViewPosition extends Animation
{

	ViewState state;
	double heading, pitch, roll;
	double targetHeading, targetPitch, targetRoll;
	Marker fromPanorama;
	Marker toPanorama;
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
		name = defaultName;
	}

	public void setState(ViewState state)
	{
		this.state = state;

		name = state.name;

		heading = state.getHeading();
		pitch = state.getPitch();
		roll = state.getFov();

		this.fromPanorama = (Marker) state.getPanorama();
		if (!this.fromPanorama.isValid())
		{
			heading = ImageUtils.normalizeAngle(heading + 180);
			pitch = ImageUtils.normalizeAngle(pitch);
			roll = ImageUtils.normalizeAngle(roll);
		}

		Target next = state.getNext();
		if (next != null)
		{
			ViewState nextState = (ViewState) next;
			targetHeading = nextState.getHeading();
			targetPitch = nextState.getPitch();
			targetRoll = nextState.getFov();

			this.toPanorama = (Marker) nextState.getPanorama();
			if (!this.toPanorama.isValid())
			{
				targetHeading = ImageUtils.normalizeAngle(targetHeading + 180);
				targetPitch = ImageUtils.normalizeAngle(targetPitch);
				targetRoll = ImageUtils.normalizeAngle(targetRoll);
			}

			setElapsed(nextState.getTime() - state.getTime());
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
