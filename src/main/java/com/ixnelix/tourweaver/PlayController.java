/*
 * Runs a daemon loop, started by the constructor, that drains the task queue and then calls
 * nextFrame on each added scene, about every FRAME_TIME milliseconds. Tasks run once; scenes keep
 * stepping until removeScene. Exceptions from either are logged and the loop continues until
 * shutdown.
 */
package com.ixnelix.tourweaver;

import java.util.Vector;

import com.ixnelix.tourweaver.invoke.Task;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.scene.Scene;

/**
 * Owns the frame thread: 25 times a second it runs the queued tasks, then steps the
 * animations of every viewer and renders them.
 */
public class PlayController implements Runnable {
	static final int FRAME_TIME = 40;
	PlayerModel model;
	Vector scenes = new Vector();
	Vector tasks = new Vector();
	/**
	 * volatile so the loop sees shutdown's write from another thread.
	 */
	volatile boolean running = true;
	Thread thread;

	public PlayController(PlayerModel model) {
		this.model = model;
		thread = new Thread(this, "PlayController");
		thread.setDaemon(true);
		thread.start();
	}

	public void addScene(Scene scene) {
		if (!scenes.contains(scene))
			scenes.addElement(scene);
	}

	public void removeScene(Scene scene) {
		scenes.removeElement(scene);
	}

	public void addTask(Task task) {
		tasks.addElement(task);
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			while (running && !tasks.isEmpty()) {
				Task task = (Task)tasks.elementAt(0);
				tasks.removeElementAt(0);
				try {
					task.run();
				} catch (RuntimeException e) {
					Log.error(this, String.valueOf(e));
				}
			}
			// A snapshot, so scenes added or removed during this frame do not disturb the loop.
			Object[] current = scenes.toArray();
			for (int i = 0; running && i < current.length; i++) {
				try {
					((Scene)current[i]).nextFrame();
				} catch (RuntimeException e) {
					Log.error(this, String.valueOf(e));
				}
			}
			// A 15 ms frame sleeps 25 ms; a frame of 39 ms or more sleeps 1 ms.
			long rest = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(rest, 1));
			} catch (InterruptedException e) {
			}
		}
	}

	// stops the frame thread and waits for it to end
	public void shutdown() {
		running = false;
		thread.interrupt();
		// Joining its own thread would stall for the whole timeout.
		if (Thread.currentThread() == thread)
			return;
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
		}
	}
}
