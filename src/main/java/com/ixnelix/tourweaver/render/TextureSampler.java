/*
 * Looks up ints in a flat table laid out in rows of 2^shift entries. Each method takes the row
 * from posX and the column from posY masked with maskY, so masks must stay within the table.
 */
package com.ixnelix.tourweaver.render;

public class TextureSampler {
	private boolean isDirty = false;
	private int offset = -1;
	private int[] table = null;

	TextureSampler() {
	}

	void setTable(int[] table) {
		this.table = table;
	}

	int[] getTable() {
		return this.table;
	}

	/**
	 * For example, shift 8, posX 600, divisor 4, maskX 255, posY 300 and maskY 255 give row 150
	 * and index 150 * 256 + 44 = 38444.
	 */
	int sampleMasked(int shift, int posX, int posY, int divisor, int maskX, int maskY) {
		int row = (posX / divisor) & maskX;
		return this.table[(row << shift) + (posY & maskY)];
	}

	int sampleFlagged(int shift, int posX, int posY, int maskX, int maskY, boolean flag) {
		int row = posX & maskX;
		return this.table[(row << shift) + (posY & maskY)];
	}

	int sampleShifted(int posX, int posY, int divisor, int shift, int maskY) {
		// The row is not masked here, so posX / divisor must stay below the table's row count.
		int row = posX / divisor;
		return this.table[(row << shift) + (posY & maskY)];
	}

}
