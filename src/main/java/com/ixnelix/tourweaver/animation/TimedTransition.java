/*
 * Drives a timed camera move between the start and target orientations held by ViewPosition,
 * pushing a 0–100 progress value into the region as wall-clock time passes. start() hands both
 * orientations to the renderer, attaches it to the region and disables the region's owner. Each
 * later call to finish() derives progress from elapsed milliseconds over duration. setSpeed()
 * seeks to a fraction and sets offset and limit so that finish() either pauses after one more step
 * or runs on to 100, where it resumes and stops the current movie.
 */
package com.ixnelix.tourweaver.animation;

import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.scene.Animation;
import com.ixnelix.tourweaver.scene.BaseRenderer;
import com.ixnelix.tourweaver.scene.Movie;

import com.ixnelix.tourweaver.TWViewerApplet;

public class TimedTransition extends ViewPosition
{
	public TimedTransition()
	{
	}
	
	/**
	 * Subtracted from progress before it is compared with limit, so a seek does not immediately
	 * count as reaching the limit.
	 */
	int offset = 0;
	int limit = 100;
	
	/**
	 * Zero means the next finish() call only records the start time.
	 */
	int frameCount = 0;

	private static String debugLabel;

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
				key = 109;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 86;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		debugLabel = new String(chars).intern();
	}
		
	public long getElapsed()
	{
		return elapsed;
	}

	public void start()
	{
		Log.debug(this, debugLabel);
		
		if(region == null)
		return;
		if(target == null)
			return;
		
		BaseRenderer transitionScene = (BaseRenderer) target;
		transitionScene.setOrigin(this.heading, this.pitch, this.roll);
		transitionScene.setTarget(this.targetHeading, this.targetPitch, this.targetRoll);
				
		target.attach(region);
		notifyRenderable(target, 3);
		region.getOwner().setEnabled(false);

	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	/**
	 * With progress 0.4 and duration 2000, elapsed becomes 800. If running, offset becomes 40 and
	 * limit becomes 1, so finish() pauses once progress reaches 41.
	 */
	public void setSpeed(double progress)
	{
		elapsed = (int) (progress * duration);
		if(running)
		{
			this.limit = 1;
			offset = (int) (progress * 100);
		}else
		{
			this.limit = 100;
			offset = 0;
		}
		
		stop();
	}

	public void finish()
	{
		if(running)
			return;
		if (frameCount == 0)
		{
			startTime = System.currentTimeMillis();
			++frameCount;
		}
		else
		{
			long currTime = System.currentTimeMillis();
			elapsed = currTime - startTime;
			if(frameCount==1){
				// a slow first frame restarts the clock 30 ms in
				if(elapsed>=100)
				{
					this.elapsed = 30;
					this.startTime = currTime -30;
				}
			}
			++frameCount;
			
		}

		// With elapsed 750 and duration 1500, progress is 50.
		int progress = (int) (100.0 * elapsed / duration);
		

		if (progress > 100)
			progress = 100;

		// The region only receives values below 100.
		if (progress != 100)
		{
			region.setIndex(progress);
		}
		
		// Returns until progress has moved limit points past offset.
		if(progress - offset < limit ) return;
		if(limit>=100){
			resume();
			
			Movie m= TWViewerApplet.instance.getViewer().getCurMovie();
			if(m!=null) {
				m.setPlaying(false);
			}
			return;
		}

		pause();

	}

	public void resume()
	{
		super.resume();
		// Clearing frameCount makes the next finish() restart the clock.
		frameCount = 0;
		elapsed = 0;		
	}

	public void onFinish()
	{
	}

	/**
	 * Only the animation that follows this one is accepted.
	 */
	public boolean accepts(Animation state)
	{
		return state == getNext();
	}
}
