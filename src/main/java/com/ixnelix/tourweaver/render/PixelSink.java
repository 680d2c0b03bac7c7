/*
 * Declares a pixel target with its width, height, stride, offset, depth, mode, quality, label and
 * a free-form tag. remap takes an int array and returns one.
 */
package com.ixnelix.tourweaver.render;

public interface PixelSink {

	void setTag( Object transform );

	int[] remap( int[] target );

	Object getTag();

	void setLabel( String label );

	String getLabel();

	int getWidth();

	int getHeight();

	void setDepth( int depth );

	int getStride();
	
	void setOffset(int offset);

	void setWidth( int width );

	void setHeight( int height );

	void setStride( int stride );

	void setMode( int mode );

	void setQuality( int quality );

	int getMode();

	int getQuality();

	boolean isReady();

}
