package com.ixnelix.tourweaver.scene;

import java.util.Enumeration;
import java.util.Vector;

public class SceneManager {
	Vector renderables = new Vector();
	Vector nodes = new Vector();
	PlaybackListener updater;
	ImageCache pending = new ImageCache();

	public void setUpdater(PlaybackListener updater) {
		this.updater = updater;
	}

	public GroupNode getFirstRenderable() {
		Enumeration renderablesEnum = renderables.elements();
		while (renderablesEnum.hasMoreElements()) {
			Object renderable = renderablesEnum.nextElement();
			if (renderable instanceof GroupNode)
				return (GroupNode) renderable;
		}
		return null;
	}

	public boolean containsNode(Animation node) {
		// does the internal list contain this animation node
		return nodes.contains(node);
	}

	public Animation findChild(String name) {
		if (name == null)
			return null;
		for (int i = 0; i < nodes.size(); i++) {
			Animation child = (Animation) nodes.elementAt(i);
			String childName = child.getName();
			if (childName != null) {
				if (childName.equals(name)) {
					return child;
				}
			}
		}

		return null;
	}

	public void updateNodes() {
		Enumeration nodeEnum = nodes.elements();
		while (nodeEnum.hasMoreElements()) {
			Animation animation = (Animation) nodeEnum.nextElement();
			if (!(animation instanceof PlaybackAnimation)) {
				animation.pause();
			}
		}
	}

	public void addNode(Animation animate) {
		if (animate == null)
			return;
		animate.start();
		animate.stop();
		// ensure only one instance of animate
		// is a child of the scene manager
		if (nodes.contains(animate))
			return;
		Enumeration conflictEnum = ((Vector) nodes.clone()).elements();
		while (conflictEnum.hasMoreElements()) {
			Animation next = (Animation) conflictEnum.nextElement();
			if (animate.accepts(next)) {
				next.pause();
				nodes.removeElement(next);
			}
		}
		nodes.addElement(animate);
	}

	/**
	 * Removes animations that do not loop. A removed animation either hands its
	 * region on to the next animation, or its region is attached to its node and
	 * the updater is told about the change. Looping animations are finished.
	 */
	public void refresh() {
		Enumeration nodeEnum = ((Vector) nodes.clone()).elements();

		while (nodeEnum.hasMoreElements()) {
			Animation animate = (Animation) nodeEnum.nextElement();
			if (!animate.isLooping()) {
				nodes.removeElement(animate);

				if (animate.getNext() != null) {
					animate.getNext().setRegion(animate.getRegion());
					addNode(animate.getNext());
					animate.getNext().stop();
					continue;
				}
				if (animate.getNode() == null)
					continue;

				Node target = animate.getNode();
				target.attach(animate.getRegion());
				if (updater != null) {
					updater.updateRenderable(null, target, target instanceof GroupNode ? 1 : 2);
				}
			} else {
				animate.finish();
			}
		}
	}

	public boolean containsRenderable(Node node) {
		return renderables.contains(node);
	}
	public void addRenderable(Node renderable) {
		if (containsRenderable(renderable))
			return;
		renderables.addElement(renderable);
	}
	public void removeRenderable(Node renderable) {
		renderables.removeElement(renderable);
	}
	public Node findRenderable(String name) {
		Enumeration renderablesEnum = renderables.elements();
		while (renderablesEnum.hasMoreElements()) {
			Node renderable = (Node) renderablesEnum.nextElement();
			String renderableName = renderable.getName();
			if (((renderableName != null) && renderableName.equals(name))) {
				return renderable;
			}
		}
		return null;
	}

	public void renderAttached() {
		removeDetached(renderables);
	}

	// entries with an element attached are rendered; detached ones are removed from the renderables list
	private void removeDetached(Vector contents) {
		for (int i = 0; i < contents.size(); i++) {
			Node content = (Node) contents.elementAt(i);
			if (!content.isDetached()) {
				render(content);
			} else {
				if (content instanceof BaseRenderer) {
					content.update();
				}
				renderables.removeElementAt(i--);
			}
		}
	}

	public void render(Node target) {
		pending.renderAll(target);
	}
}
