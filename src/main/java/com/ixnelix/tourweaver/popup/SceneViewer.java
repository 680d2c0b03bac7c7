package com.ixnelix.tourweaver.popup;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import com.ixnelix.tourweaver.PlayController;
import com.ixnelix.tourweaver.PlayerModel;
import com.ixnelix.tourweaver.animation.SliceTransition;
import com.ixnelix.tourweaver.animation.ViewAnimator;
import com.ixnelix.tourweaver.d.TourElement;
import com.ixnelix.tourweaver.data.Panorama;
import com.ixnelix.tourweaver.invoke.Task;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.scene.Animation;
import com.ixnelix.tourweaver.scene.AutoRotate;
import com.ixnelix.tourweaver.scene.BaseRenderer;
import com.ixnelix.tourweaver.scene.FadeRenderer;
import com.ixnelix.tourweaver.scene.GroupNode;
import com.ixnelix.tourweaver.scene.Node;
import com.ixnelix.tourweaver.scene.PlaybackAnimation;
import com.ixnelix.tourweaver.scene.RadialRenderer;
import com.ixnelix.tourweaver.scene.Scene;
import com.ixnelix.tourweaver.scene.ViewKeyframe;

/**
 * The panorama viewer: shows the model's current panorama as a GroupNode through the scene
 * code. Dragging and the arrow keys turn the view through the view animator, autoPanScene pans
 * it with an AutoRotate, and a change of panorama runs a transition (fade, radial or slice)
 * driven by a PlaybackAnimation. Angles of its public methods are in degrees.
 */
public class SceneViewer extends Scene {
	public static final int FADE = 0;
	public static final int RADIAL = 1;
	public static final int SLICE = 2;
	static final int TRANSITION_TIME = 1000;
	static final int PAN_TIME = 1000;
	static final double MIN_FOV = Math.PI / 18;
	static final double MAX_FOV = Math.PI * 2 / 3;
	PlayController playController;
	PlayerModel model;
	ViewAnimator view = new ViewAnimator();
	GroupNode current = null;
	GroupNode pending = null;
	AutoRotate autoPan = null;
	double[] panTarget = null;
	Vector waiting = new Vector();
	int transitionKind = FADE;
	int pressX;
	int pressY;

	public SceneViewer() {
		view.setState(context);
		view.addListener(this);
		context.setPosition(0, 0, Math.PI / 2);
	}

	public void setPlayController(PlayController playController) {
		this.playController = playController;
		playController.addScene(this);
	}

	public void setModel(PlayerModel model) {
		this.model = model;
	}

	// runs the work on the frame thread, or at once when there is none
	void invoke(Task task) {
		if (playController != null)
			playController.addTask(task);
		else
			task.run();
	}

	// panorama changes and auto pans run in the order asked for, each after the change before it
	void invokeInTurn(final Task task) {
		invoke(new Task() {
			public void run() {
				waiting.addElement(task);
				runWaiting();
			}
		});
	}

	// runs the waiting work until a panorama change starts
	void runWaiting() {
		while (pending == null && !waiting.isEmpty()) {
			Task task = (Task)waiting.elementAt(0);
			waiting.removeElementAt(0);
			task.run();
		}
	}

	public void nextFrame() {
		manager.refresh();
		keepView();
		context.propagatePosition();
		manager.renderAttached();
	}

	// pan wraps around, tilt and field of view stay within their limits
	void keepView() {
		double pan = wrapPan(context.getLeft());
		double tilt = Math.max(-Math.PI / 2, Math.min(Math.PI / 2, context.getTop()));
		double fov = Math.max(MIN_FOV, Math.min(MAX_FOV, context.getDepth()));
		if (pan != context.getLeft() || tilt != context.getTop() || fov != context.getDepth())
			context.setPosition(pan, tilt, fov);
	}

	// the pan wrapped into -pi..pi
	static double wrapPan(double pan) {
		return pan - 2 * Math.PI * Math.floor((pan + Math.PI) / (2 * Math.PI));
	}

	public double getPan() {
		return Math.toDegrees(context.getLeft());
	}

	public double getTilt() {
		return Math.toDegrees(context.getTop());
	}

	public double getFov() {
		return Math.toDegrees(context.getDepth());
	}

	public String getPanoramaName() {
		return current == null ? null : current.getName();
	}

	// 0 fade, 1 radial, 2 slice
	public void setTransitionKind(int kind) {
		transitionKind = kind;
	}

	public void showPanorama(final String name) {
		invokeInTurn(new Task() {
			public void run() {
				changePanorama(name);
			}
		});
	}

	public void nextPanorama() {
		invokeInTurn(new Task() {
			public void run() {
				changePanorama(model.getDataStore().getNextName(model.getCurrentName()));
			}
		});
	}

	public void prevPanorama() {
		invokeInTurn(new Task() {
			public void run() {
				changePanorama(model.getDataStore().getPrevName(model.getCurrentName()));
			}
		});
	}

	void changePanorama(String name) {
		Panorama panorama = model.getDataStore().getPano(name);
		if (panorama == null) {
			Log.warn(this, name);
			return;
		}
		model.setCurrentName(name);
		GroupNode next = new GroupNode(name, panorama.getImage());
		if (current == null) {
			current = next;
			view.setSubject(next);
			view.reset();
			return;
		}
		manager.updateNodes();
		BaseRenderer renderer = transitionKind == RADIAL ? new RadialRenderer()
				: transitionKind == SLICE ? new SliceTransition() : new FadeRenderer();
		renderer.setParent(current);
		renderer.setChild(next);
		PlaybackAnimation playback = new PlaybackAnimation();
		playback.setAngles(context.getLeft(), context.getTop(), context.getDepth());
		playback.setTargetAngles(context.getLeft(), context.getTop(), context.getDepth());
		playback.setParentNode(renderer);
		playback.setNode(next);
		playback.setRegion(context);
		playback.setDuration(TRANSITION_TIME);
		playback.addListener(this);
		pending = next;
		manager.addNode(playback);
	}

	public void updateRenderable(Animation animation, Node node, int state) {
		super.updateRenderable(animation, node, state);
		if (node == pending) {
			// the transition has ended: the new panorama holds the view
			pending = null;
			current = (GroupNode)node;
			view.setSubject(current);
			setEnabled(true);
			runWaiting();
		}
		if (animation == null && node == current && panTarget != null && (autoPan == null || !manager.containsNode(autoPan))) {
			// the auto pan has ended at its target
			context.setPosition(panTarget[0], panTarget[1], panTarget[2]);
			panTarget = null;
		}
	}

	public void autoPanScene(int tilt, int pan, int fov) {
		autoPanScene((double)tilt, (double)pan, (double)fov);
	}

	// pans the view from where it is to the given tilt, pan and field of view
	public void autoPanScene(final double tilt, final double pan, final double fov) {
		invokeInTurn(new Task() {
			public void run() {
				startAutoPan(Math.toRadians(tilt), Math.toRadians(pan), Math.toRadians(fov));
			}
		});
	}

	void startAutoPan(double tilt, double pan, double fov) {
		if (current == null)
			return;
		if (autoPan != null && manager.containsNode(autoPan))
			autoPan.resume();
		pan = wrapPan(pan);
		fov = Math.max(MIN_FOV, Math.min(MAX_FOV, fov));
		ViewKeyframe from = new ViewKeyframe(current, context.getLeft(), context.getTop(), context.getDepth(), 0);
		ViewKeyframe to = new ViewKeyframe(current, pan, tilt, fov, PAN_TIME);
		from.setNext(to);
		autoPan = new AutoRotate();
		autoPan.setView(from);
		autoPan.setView(view);
		autoPan.setRegion(context);
		autoPan.setNode(current);
		autoPan.addListener(this);
		panTarget = new double[] {pan, tilt, fov};
		manager.addNode(autoPan);
	}

	public void addChild(TourElement element) {
		if (element instanceof Component)
			add((Component)element);
	}

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (!isEnabled())
			return;
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			pressX = e.getX();
			pressY = e.getY();
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			stopTurning();
		}
	}

	// the view turns the faster the farther the mouse is dragged from where it was pressed
	public void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		if (!isEnabled() || e.getID() != MouseEvent.MOUSE_DRAGGED || getWidth() <= 0 || getHeight() <= 0)
			return;
		double fov = context.getDepth();
		turn((e.getX() - pressX) * fov / getWidth() / 5, (pressY - e.getY()) * fov / getHeight() / 5);
	}

	public void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
		if (!isEnabled())
			return;
		double step = context.getDepth() / 20;
		int code = e.getKeyCode();
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			if (code == KeyEvent.VK_LEFT)
				turn(-step, 0);
			else if (code == KeyEvent.VK_RIGHT)
				turn(step, 0);
			else if (code == KeyEvent.VK_UP)
				turn(0, step);
			else if (code == KeyEvent.VK_DOWN)
				turn(0, -step);
		} else if (e.getID() == KeyEvent.KEY_RELEASED) {
			stopTurning();
		}
	}

	// released: the view animator slows down to rest
	void stopTurning() {
		invoke(new Task() {
			public void run() {
				view.pause();
			}
		});
	}

	// sets the view animator's velocity; it runs until released, then slows down to rest
	void turn(final double pan, final double tilt) {
		invoke(new Task() {
			public void run() {
				if (current == null || pending != null)
					return;
				view.setTarget(pan, tilt, 0);
				manager.addNode(view);
			}
		});
	}
}
