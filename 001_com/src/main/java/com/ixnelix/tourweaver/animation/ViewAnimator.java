package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parser.Logger;
import com.ixnelix.tourweaver.parser.ImageUtils;

public class ViewAnimator extends Animation 
{

	double velocityX		= 0;
	double velocityZ		= 0;

	double velocityY		= 0;

	double stepX			= 0;
	double stepY			= 0;
	double stepZ			= 0;
	int stepCount			= 6;

	String tag;

	int mode				= 2;

	private int qualityLevel = 1;

	boolean pendingMove		= false;

	boolean needsInit		= true;
	
	double lastHeading		= 0;
	double lastPitch		= 0;
	double lastFov			= 0;
	private static final int fpsLowThreshold = 15;
	private static final int fpsHighThreshold = 21;
	private static String logKey;

	public static final String lookupKeyOne;

	public static final String lookupKeyTwo;

	public static final String lookupKeyThree;

	public void activate()
	{
		Logger.debug(this,logKey);
		if(context==null)return;
		if(scene==null)return;
		scene.addContext(this.context);
		attach(scene,1);
		context.getViewer().setEnabled(true);
	}

	public boolean isActive()
	{
		return this.active;
	}

	public void moveTo(double paramDouble1, double paramDouble2, double paramDouble3)
	{
		if((this.context==null))
		{
			return;
		}
		this.context.moveTo(paramDouble1, paramDouble2, paramDouble3);
	}

	public double getHeading()
	{
		return this.context.getHeading();
	}

	public double getPitch()
	{
		return this.context.getPitch();
	}

	public double getFov()
	{
		return this.context.getFov();
	}

	// Out-of-range modes fall back to 2; switching to mode 2 picks the quality level from the current frame rate.
	public void setMode(int paramInt)
	{

		if((paramInt<=2)&&(paramInt>=0)){
			if(this.mode==0){
				if(paramInt==2){
					if(this.context.getViewer().getPreFPS()>fpsHighThreshold)this.qualityLevel=1;
					else this.qualityLevel=0;
				}
			}else if(this.mode==1){
				if(paramInt==2){
					if(this.context.getViewer().getPreFPS()>fpsLowThreshold)this.qualityLevel=1;
					else this.qualityLevel=0;
				}
			}
			this.mode			= paramInt;			
		}else{			
			paramInt=2;
			if(this.mode==0){
				if(this.context.getViewer().getPreFPS()>fpsHighThreshold)this.qualityLevel=1;
				else this.qualityLevel=0;
			}else if(this.mode==1){
				if(this.context.getViewer().getPreFPS()>fpsLowThreshold)this.qualityLevel=1;
				else this.qualityLevel=0;
			}
			this.mode			= paramInt;	
		}
	}

	public void setTarget(double paramDouble1, double paramDouble2, double paramDouble3)
	{
		this.velocityX		= paramDouble1;
		this.velocityY		= paramDouble2;
		this.velocityZ		= paramDouble3;
		this.pendingMove	= true;
		
		this.stepX			= paramDouble1 / this.stepCount;
		this.stepY			= paramDouble2 / this.stepCount;
		this.stepZ			= paramDouble3 / this.stepCount;
	}

	public void update()
	{
		if(this.active)
		{
			applyStep();
		}

		if((this.context==null)||(this.velocityX==0.0D && this.velocityY==0.0D && this.velocityZ==0.0D))
		{
			return;
		}

		switch(this.mode){
			case 0:
			case 1:{
				this.context.setQuality(this.mode);
				break;
			}
			case 2:{				
				if(this.needsInit){
					if(this.context.getQuality()==0){
						if(this.context.getViewer().getPreFPS()>fpsHighThreshold)this.qualityLevel=1;
						else this.qualityLevel=0;
					}else if(this.context.getQuality()==1){
						if(this.context.getViewer().getPreFPS()>fpsLowThreshold)this.qualityLevel=1;
						else this.qualityLevel=0;
					}
					needsInit=false;
				}
				this.context.setQuality(this.qualityLevel);
				break;
			}
		}
		// Without a new target, stop once the view no longer changes.
		if(!this.pendingMove){
			if(this.lastHeading==this.context.getHeading() && this.lastPitch==this.context.getPitch() && this.lastFov==this.context.getFov()){
				this.velocityX		= 0;
				this.velocityY		= 0;
				this.velocityZ		= 0;
				finish();
			}
		}
		this.lastHeading	= this.context.getHeading();
		this.lastPitch		= this.context.getPitch();
		this.lastFov		= this.context.getFov();
		this.context.moveBy(this.velocityX, this.velocityY, this.velocityZ);
		this.pendingMove=false;
	}

	public double getLastHeading()
	{
		return this.lastHeading;
	}

	public double getLastPitch()
	{
		return this.lastPitch;
	}

	public double getLastFov()
	{
		return this.lastFov;
	}

	// Slows each velocity down by its step until all of them are near zero.
	private void applyStep()
	{
		if(this.velocityX!=0.0D || this.velocityY!=0.0D || this.velocityZ!=0.0D)
		{
			if (!ImageUtils.isNearZero(this.velocityX)) {
				this.velocityX -= this.stepX;
			}
			if (!ImageUtils.isNearZero(this.velocityY)) {
				this.velocityY -= this.stepY;
			}
			if (!ImageUtils.isNearZero(this.velocityZ)) {
				this.velocityZ -= this.stepZ;
			}
			if((ImageUtils.isNearZero(this.velocityX))&&(ImageUtils.isNearZero(this.velocityY))&&(ImageUtils.isNearZero(this.velocityZ))){
				this.velocityX		= 0;
				this.velocityY		= 0;
				this.velocityZ		= 0;
				this.context.setQuality(1);
			}
		}
	}

	// Reverses the XOR masking of the embedded string literals.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 12;
					break;
				default:
					mask = 14;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	static {
		logKey = decode("");
		lookupKeyTwo = decode("");
		lookupKeyThree = decode("");
		lookupKeyOne = decode("");
	}
}
