/*
 * Registers three resumed animations side by side, each with its own region owned by the scene,
 * then runs a single frame.
 */
package com.ixnelix.tourweaver.scene;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** A frame of the viewer ends every animation that has ended, in list order. */
public class SceneManagerTest {
	@Test
	public void adjacentEndedAnimationsAllAttachTheirRegion() {
		Scene scene = new Scene();
		GroupNode[] nodes = {new GroupNode("a", null), new GroupNode("b", null), new GroupNode("c", null)};
		Animation2[] animations = new Animation2[3];
		for (int i = 0; i < 3; i++) {
			animations[i] = new Animation2();
			animations[i].setNode(nodes[i]);
			animations[i].setRegion(new Element());
			animations[i].getRegion().setOwner(scene);
			scene.updateAnimation(null, animations[i], 0);
			animations[i].resume();
		}
		scene.nextFrame();
		for (int i = 0; i < 3; i++) {
			// After that one frame no animation is left in the manager, and each region has been
			// given its own animation's node, not a neighbour's.
			assertFalse(scene.manager.containsNode(animations[i]));
			assertSame(nodes[i], animations[i].getRegion().getNode());
		}
	}
}
