package com.ixnelix.tourweaver.render;

public class PixelBuffer {
	private int[] pixels = null;
	/**
	 * The index stays -1 until setIndex is called.
	 */
	private int index = -1;

	PixelBuffer(int[] data) {
		this.pixels = data;
	}

	void setIndex(int i) {
		this.index = i;
	}

	int[] applyTo(PixelSink source) {
		// The sink's result is returned, but the held pixels are not replaced by it.
		int[] result = source.remap(this.pixels);
		return result;
	}

	int getIndex() {
		return this.index;
	}
}
