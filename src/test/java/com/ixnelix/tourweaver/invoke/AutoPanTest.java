/*
 * Checks that AutoPan passes its three angles to the integer or the double autoPanScene overload
 * of the viewer, chosen by its last constructor argument. A stub viewer writes each call into a
 * shared string that the test reads back.
 */
package com.ixnelix.tourweaver.invoke;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ixnelix.tourweaver.popup.SceneViewer;

/** AutoPan calls the integer pan in mode 0 and the double pan otherwise. */
public class AutoPanTest {
	/**
	 * Static, so it keeps the last call's text, and each assertion must come straight after its
	 * own run.
	 */
	static String call;

	static class Viewer extends SceneViewer {
		public void autoPanScene(int pitch, int yaw, int roll) {
			call = "int " + pitch + " " + yaw + " " + roll;
		}

		public void autoPanScene(double pitch, double yaw, double roll) {
			call = "double " + pitch + " " + yaw + " " + roll;
		}
	}

	@Test
	public void modeZeroCutsTheAnglesTowardZero() {
		Viewer viewer = new Viewer();
		new AutoPan(viewer, 1.7, -2.9, 3.5, null, 0).run();
		// Mode 0 cuts toward zero, as int casts do: 1.7 becomes 1, -2.9 becomes -2 and 3.5 becomes
		// 3.
		assertEquals("int 1 -2 3", call);
		new AutoPan(viewer, 1.7, -2.9, 3.5, null, 1).run();
		assertEquals("double 1.7 -2.9 3.5", call);
	}
}
