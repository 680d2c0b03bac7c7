package com.ixnelix.tourweaver.render;

/** Base of the flat image view: its pan offsets and the renderer's flow flag (always false). */
public abstract class ViewBase {
	static boolean flag = false;
	int offsetX;
	int offsetY;
}
