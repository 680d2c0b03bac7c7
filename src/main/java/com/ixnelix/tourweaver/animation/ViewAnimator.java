/*
 * Moves a view's pan, tilt and roll by a velocity that slows to rest over a fixed number of
 * frames. setTarget sets the velocity and its per-frame step; each finish call slows it while
 * running, sets the view's z-index from the mode and frame rate, and translates the view by the
 * velocity. When no new target has arrived and the view did not move since the previous finish,
 * the velocity is zeroed and resume is called. The view is the region given through setState.
 */
package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.parse.TourUtils;
import com.ixnelix.tourweaver.scene.Animation;
import com.ixnelix.tourweaver.scene.Animation2;
import com.ixnelix.tourweaver.scene.Element;
import com.ixnelix.tourweaver.scene.GroupNode;

public class ViewAnimator extends Animation2 
{

	double velocityX		= 0;
	double velocityZ		= 0;

	double velocityY		= 0;

	double stepX			= 0;
	double stepY			= 0;
	double stepZ			= 0;
	/**
	 * Number of finish calls over which a target velocity falls to zero; velocityX 12 gives stepX
	 * 2, so it goes 10, 8, 6, 4, 2, 0.
	 */
	int stepCount			= 6;

	String tag;

	/**
	 * Modes 0 and 1 force that z-index on the view; mode 2 uses qualityLevel, which is picked from
	 * the frame rate.
	 */
	int mode				= 2;

	private int qualityLevel = 1;

	/**
	 * Set by setTarget and cleared at the end of each finish, so the stall check only runs on
	 * frames with no new target.
	 */
	boolean pendingMove		= false;

	/**
	 * Lets finish pick qualityLevel once, from the z-index in place on the first mode-2 frame;
	 * nothing here sets it back to true.
	 */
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

	public void reset()
	{
		Log.debug(this,logKey);
		// Without both a region and a target nothing is attached and the owner is left as it is.
		if(region==null)return;
		if(target==null)return;
		target.attach(this.region);
		notifyRenderable(target,1);
		region.getOwner().setEnabled(true);
	}

	public boolean isActive()
	{
		return this.running;
	}

	public void setAngles(double pan, double tilt, double roll)
	{
		if((this.region==null))
		{
			return;
		}
		this.region.setPosition(pan, tilt, roll);
	}

	public double getPan()
	{
		// Unlike setAngles, these getters do not check region, so it must be set first.
		return this.region.getLeft();
	}

	public double getTilt()
	{
		return this.region.getTop();
	}

	public double getRoll()
	{
		return this.region.getDepth();
	}

	// Out-of-range modes fall back to 2; switching to mode 2 picks the quality level from the current frame rate.
	public void setMode(int newMode)
	{

		// Leaving mode 0 uses the threshold of 21 and leaving mode 1 uses 15, so at 18 frames per
		// second qualityLevel becomes 0 from mode 0 but 1 from mode 1; from mode 2 it is left
		// unchanged.
		if((newMode<=2)&&(newMode>=0)){
			if(this.mode==0){
				if(newMode==2){
					if(this.region.getOwner().getPreFPS()>fpsHighThreshold)this.qualityLevel=1;
					else this.qualityLevel=0;
				}
			}else if(this.mode==1){
				if(newMode==2){
					if(this.region.getOwner().getPreFPS()>fpsLowThreshold)this.qualityLevel=1;
					else this.qualityLevel=0;
				}
			}
			this.mode			= newMode;			
		}else{			
			newMode=2;
			if(this.mode==0){
				if(this.region.getOwner().getPreFPS()>fpsHighThreshold)this.qualityLevel=1;
				else this.qualityLevel=0;
			}else if(this.mode==1){
				if(this.region.getOwner().getPreFPS()>fpsLowThreshold)this.qualityLevel=1;
				else this.qualityLevel=0;
			}
			this.mode			= newMode;	
		}
	}

	public void setTarget(double velocityX, double velocityY, double velocityZ)
	{
		this.velocityX		= velocityX;
		this.velocityY		= velocityY;
		this.velocityZ		= velocityZ;
		this.pendingMove	= true;
		
		// The steps are fixed from the new velocity, so a call during a slowdown restarts it from
		// full speed.
		this.stepX			= velocityX / this.stepCount;
		this.stepY			= velocityY / this.stepCount;
		this.stepZ			= velocityZ / this.stepCount;
	}

	// the context whose view this animator moves
	public void setState(Element element)
	{
		setRegion(element);
	}

	// the animation that drives this view
	public void setOwner(Animation owner)
	{
		setPrevious(owner);
	}

	// the panorama the view is shown on
	public void setSubject(GroupNode panorama)
	{
		setParentNode(panorama);
		setNode(panorama);
	}

	public void finish()
	{
		if(this.running)
		{
			// Slowing runs before the zero check below, so the frame on which velocity reaches
			// zero does no translate.
			applyStep();
		}

		if((this.region==null)||(this.velocityX==0.0D && this.velocityY==0.0D && this.velocityZ==0.0D))
		{
			return;
		}

		switch(this.mode){
			case 0:
			case 1:{
				this.region.setZIndex(this.mode);
				break;
			}
			case 2:{				
				if(this.needsInit){
					if(this.region.getZIndex()==0){
						if(this.region.getOwner().getPreFPS()>fpsHighThreshold)this.qualityLevel=1;
						else this.qualityLevel=0;
					}else if(this.region.getZIndex()==1){
						if(this.region.getOwner().getPreFPS()>fpsLowThreshold)this.qualityLevel=1;
						else this.qualityLevel=0;
					}
					needsInit=false;
				}
				this.region.setZIndex(this.qualityLevel);
				break;
			}
		}
		// Without a new target, stop once the view no longer changes.
		if(!this.pendingMove){
			// The saved values are taken before translate, so they match now only if the previous
			// translate left the view where it was.
			if(this.lastHeading==this.region.getLeft() && this.lastPitch==this.region.getTop() && this.lastFov==this.region.getDepth()){
				this.velocityX		= 0;
				this.velocityY		= 0;
				this.velocityZ		= 0;
				resume();
			}
		}
		this.lastHeading	= this.region.getLeft();
		this.lastPitch		= this.region.getTop();
		this.lastFov		= this.region.getDepth();
		this.region.translate(this.velocityX, this.velocityY, this.velocityZ);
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
			if (!TourUtils.isNearZero(this.velocityX)) {
				this.velocityX -= this.stepX;
			}
			if (!TourUtils.isNearZero(this.velocityY)) {
				this.velocityY -= this.stepY;
			}
			if (!TourUtils.isNearZero(this.velocityZ)) {
				this.velocityZ -= this.stepZ;
			}
			if((TourUtils.isNearZero(this.velocityX))&&(TourUtils.isNearZero(this.velocityY))&&(TourUtils.isNearZero(this.velocityZ))){
				this.velocityX		= 0;
				this.velocityY		= 0;
				this.velocityZ		= 0;
				// Once at rest the view is set to z-index 1 whatever the mode.
				this.region.setZIndex(1);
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
		// Each constant is decoded once, when the class is loaded.
		logKey = decode("");
		lookupKeyTwo = decode("");
		lookupKeyThree = decode("");
		lookupKeyOne = decode("");
	}
}
