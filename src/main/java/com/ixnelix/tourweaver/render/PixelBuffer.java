/*
 * Holds one pixel array and an index. applyTo passes the array to a sink's remap and returns the
 * sink's result.
 */
package com.ixnelix.tourweaver.render;

public class PixelBuffer {
	private int[] pixels = null;
	private int index = -1;

	PixelBuffer(int[] data) {
		this.pixels = data;
	}

	void setIndex(int index) {
		this.index = index;
	}

	int[] applyTo(PixelSink sink) {
		return sink.remap(this.pixels);
	}

	int getIndex() {
		return this.index;
	}
}
