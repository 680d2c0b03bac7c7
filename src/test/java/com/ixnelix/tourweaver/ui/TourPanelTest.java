package com.ixnelix.tourweaver.ui;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ixnelix.tourweaver.popup.SceneViewer;

public class TourPanelTest {

	// A window holding the viewer alone is laid out: the viewer goes into its wrapper.
	@Test
	public void relayoutWrapsALoneViewer() {
		TourPanel window = new TourPanel();
		SceneViewer viewer = new SceneViewer();
		viewer.setBounds(0, 0, 200, 100);
		window.addChild(viewer);
		window.relayout();
		assertSame(window, viewer.getParent().getParent());
		assertSame(viewer, window.getMainView());
	}
}
