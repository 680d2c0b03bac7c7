/*
 * Keeps a packed-int pixel buffer, turns it into an AWT image through an animated
 * MemoryImageSource, and draws a scaled window of it into an off-screen image the size of the
 * view. The order that sets it up is setViewport, then copyPixels and render; setViewport fixes
 * the buffer and view sizes, fitSize, the pan and zoom limits and the first targets. zoom is the
 * number of buffer columns shown across the view. clampX, clampY and clampZoom keep the crop
 * centre and zoom inside the limits, and render turns them into source and destination rectangles.
 * Under the inherited flag most steps are skipped or take other branches.
 */
package com.ixnelix.tourweaver.render;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

public class ImageView extends ViewBase {
	private int lastWidth = -1;
	private int initialX;
	private int initialY;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int initialHeight;
	private int initialWidth;
	private int cropX;
	private int cropY;
	private int destX;
	private int srcX;
	private int srcWidth;
	private int scaledWidth;
	private int destY;
	private int srcY;
	private int srcHeight;
	private int scaledHeight;
	private int viewWidth;
	private int viewHeight;
	private int fitSize;
	private double targetX;
	private double targetY;
	private double minZoom;
	private double maxZoom;
	private double targetZoom;
	private int bufferWidth;
	private int bufferHeight;
	private int zoom;
	private Image cachedImage;
	private Image sourceImage;
	private Graphics graphics;
	private int[] pixels;
	private int[] scratch;
	private MemoryImageSource memSource;
	double zoomFactor;
	double pendingValue;

	public void setDetail(int detail) {
	}

	public void setPan(int x, int y) {
		// Multiplying before dividing keeps integer precision. For example, destX 0, srcX 100,
		// x 40, scaledWidth 800 and srcWidth 400 give 0 - 60 * 800 / 400 = -120.
		this.offsetX = this.destX - (this.srcX - x) * this.scaledWidth / this.srcWidth;
		this.offsetY = this.destY - (this.srcY - y) * this.scaledHeight / this.srcHeight;
	}

	public void setSinks(PixelSink[] sinks, int index) {
	}

	/**
	 * Copies a width by height block into the buffer at (x, y), using bufferWidth as the row
	 * stride, then rebuilds the image source over the whole buffer.
	 */
	public synchronized void copyPixels(int[] pixels, int x, int y, int width, int height) {
		if (flag) {
			if (width < height) {
				System.arraycopy(pixels, width * width, this.pixels, x + this.bufferWidth * (y + width), width);
				return;
			}
		} else {
			boolean wholeBuffer = width == this.bufferWidth && height == this.bufferHeight;
			// A full-size block is adopted by reference, so the caller's array becomes the buffer.
			// A smaller block is copied row by row: with width 100, row i is read from offset 100
			// * i and written at x + bufferWidth * (y + i).
			if (wholeBuffer) {
				this.pixels = pixels;
			} else {
				for (int i = 0; i < height; i++) {
					System.arraycopy(pixels, width * i, this.pixels, x + this.bufferWidth * (y + i), width);
				}
			}
		}

		// A new source and image are built on each call, so render always draws from the latest
		// pixels.
		this.memSource = new MemoryImageSource(this.bufferWidth, this.bufferHeight, this.pixels, 0, this.bufferWidth);

		this.memSource.setAnimated(true);

		this.sourceImage = Toolkit.getDefaultToolkit().createImage(this.memSource);

		this.memSource.newPixels();
	}

	public double getCropY() {
		return this.cropY;
	}

	public double getZoom() {
		return this.zoom;
	}

	public double getCropX() {
		return this.cropX;
	}

	// minX holds the upper limit and maxX the lower limit
	public double clampX(double scaledX) {
		if (flag) {
			if (!(scaledX >= this.minX - this.zoom / 2)) {
				scaledX = this.maxX + this.zoom / 2;
			}
		} else {
			// Non-flag clamping keeps the crop centre at least zoom / 2 from each edge. After
			// setViewport, minX is bufferWidth and maxX is 0, so bufferWidth 1000 and zoom 400
			// allow 200 to 800. If zoom exceeds the width, the lower check runs last and wins.
			if (scaledX > this.minX - this.zoom / 2) {
				scaledX = this.minX - this.zoom / 2;
			}

			if (scaledX < this.maxX + this.zoom / 2) {
				scaledX = this.maxX + this.zoom / 2;
			}
		}

		// targetX keeps the fraction, while cropX keeps the truncated value that fitToView reads.
		this.targetX = scaledX;
		this.cropX = (int) this.targetX;
		return this.targetX;
	}

	// minY holds the upper limit and maxY the lower limit
	public double clampY(double scaledY) {
		if (flag) {
			if (!(scaledY >= this.minY - this.zoom * this.viewHeight / this.viewWidth / 2)) {
				scaledY = this.maxY + this.zoom * this.viewHeight / this.viewWidth / 2;
			}
		} else {
			// The half-height of the shown area is zoom * viewHeight / viewWidth / 2, in integer
			// steps. For example, zoom 400 with an 800 x 600 view gives 150.
			if (scaledY > this.minY - this.zoom * this.viewHeight / this.viewWidth / 2) {
				scaledY = this.minY - this.zoom * this.viewHeight / this.viewWidth / 2;
			}
			if (scaledY < this.maxY + this.zoom * this.viewHeight / this.viewWidth / 2) {
				scaledY = this.maxY + this.zoom * this.viewHeight / this.viewWidth / 2;
			}
		}
		this.targetY = scaledY;
		this.cropY = (int) this.targetY;
		return this.targetY;
	}

	// minZoom holds the upper limit and maxZoom the lower limit
	public double clampZoom(double scale) {
		if (flag) {
			if (scale == this.minZoom) {
				this.zoom = 1;
			}
			return this.targetZoom;
		}

		// scale is held between maxZoom and minZoom, in that order, so the lower limit wins if the
		// two cross.
		if (scale > this.minZoom) {
			scale = this.minZoom;
		}
		if (scale < this.maxZoom) {
			scale = this.maxZoom;
		}
		this.targetZoom = scale;
		this.zoom = (int) this.targetZoom;

		// zoom is kept at 1 or more because fitToView divides by it.
		if (this.zoom == 0) {
			this.zoom = 1;
		}
		return this.targetZoom;
	}

	public Image render(Component comp, boolean fillView) {
		if (!flag) {
			// The off-screen image is made lazily on the first render only if resizeBuffer has not
			// already made one.
			if (this.cachedImage == null) {
				this.cachedImage = comp.createImage(this.viewWidth, this.viewHeight);
				this.graphics = this.cachedImage.getGraphics();
			}

			this.graphics.setColor(comp.getBackground());
		}

		// The whole view is cleared to the background colour first, so any margin left around a
		// centred image shows no earlier frame.
		this.graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
		if (!flag) {

			if (fillView) {
				this.srcWidth = this.bufferWidth;
				this.srcX = 0;
				// Both dimensions scale by viewWidth / fitSize to keep the aspect ratio. For
				// example, a 1600 x 800 buffer, an 800 x 600 view and fitSize 1600 give 800 x 400,
				// with destY 100.
				this.scaledWidth = this.bufferWidth * this.viewWidth / this.fitSize;
				this.destX = (this.viewWidth - this.scaledWidth) / 2;

				this.srcHeight = this.bufferHeight;
				this.srcY = 0;
				this.scaledHeight = this.bufferHeight * this.viewWidth / this.fitSize;
				this.destY = (this.viewHeight - this.scaledHeight) / 2;

				this.graphics.drawImage(this.sourceImage, this.destX, this.destY, this.destX + this.scaledWidth,
						this.destY + this.scaledHeight, this.srcX, this.srcY, this.srcX + this.srcWidth,
						this.srcY + this.srcHeight, comp);
				return this.cachedImage;
			}
			// Without fillView, the rectangles come from zoom and the crop centre, and fitToView
			// may move cropX and cropY back inside the buffer.
			fitToView();

			this.graphics.drawImage(this.sourceImage, this.destX, this.destY, this.destX + this.scaledWidth,
					this.destY + this.scaledHeight, this.srcX, this.srcY, this.srcX + this.srcWidth,
					this.srcY + this.srcHeight, comp);
		}

		return this.cachedImage;
	}

	public void resizeBuffer(int width, int height, int[] buffer, Component comp) {
		if (!flag) {
			if (this.lastWidth == -1) {
				this.lastWidth = width;
			}

			// zoom is rescaled by the new width over the previous one. For example, zoom 400,
			// lastWidth 800 and width 1200 give 600. The upper limit is set first so that
			// clampZoom uses it. On the first call lastWidth equals width, so the ratio is 1.
			applyMinZoom(Math.max(Math.max(width, this.bufferWidth), 1.0 * this.zoom / this.lastWidth * width));
			clampZoom(1.0 * this.zoom / this.lastWidth * width);
			this.lastWidth = width;

			this.viewWidth = width;
			this.viewHeight = height;

			this.cachedImage = comp.createImage(this.viewWidth, this.viewHeight);
		}

		// The graphics must be fetched again because they belong to the image just replaced, and
		// render draws only through this field.
		this.graphics = this.cachedImage.getGraphics();
	}

	private boolean checkBounds(int width, int height) {
		return true;
	}

	public boolean setBufferSize(int width, int height, boolean scalePan) {
		boolean accepted = checkBounds(width, height);
		if (!flag) {
			if (accepted) {
				// The initial rectangle is the whole buffer at the origin, and the reset methods
				// later take the pan limits from it.
				this.bufferWidth = width;
				this.bufferHeight = height;
				this.initialWidth = this.bufferWidth;
				this.initialX = 0;
				this.initialHeight = this.bufferHeight;
				this.initialY = 0;
				return true;
			}
			return false;
		}
		return accepted;
	}

	public boolean setScale(double scale) {

		// scale is a fraction of the view width: 0.5 with viewWidth 800 asks for 400 buffer
		// columns, which are then clamped. zoomFactor keeps the unclamped fraction.
		clampZoom(scale * this.viewWidth);
		this.zoomFactor = scale;
		return true;
	}

	public void setViewport(int reqWidth, int reqHeight, double minY, double maxY, double minX, double maxX,
			double minZoom, double maxZoom, double panSpeed, double zoomSpeed, double minPanSpeed, double targetY,
			double targetX, boolean scaleMode, int viewWidth, int viewHeight, Component comp) {
		// The buffer size is set first because resizeBuffer uses bufferWidth when it sets the
		// zoom's upper limit.
		setBufferSize(reqWidth, reqHeight, scaleMode);
		resizeBuffer(viewWidth, viewHeight, null, comp);
		if (flag) {
			float viewRatio = (float) this.viewWidth / this.viewHeight;
			this.fitSize = (int) (this.bufferHeight * viewRatio);
		} else if ((this.viewWidth >= this.bufferWidth) && (this.viewHeight >= this.bufferHeight)) {
			this.fitSize = this.viewWidth;
		} else {

			float bufferRatio = (float) this.bufferWidth / this.bufferHeight;
			float viewRatio = (float) this.viewWidth / this.viewHeight;
			if (bufferRatio > viewRatio) {
				this.fitSize = this.bufferWidth;
			} else {
				this.fitSize = (int) (this.bufferHeight * viewRatio);
			}
		}
		// The X and Y limits are taken from the initial buffer rectangle, not from the values
		// passed in.
		resetMinY(minY);
		resetMaxY(maxY);
		resetMinX(minX);
		resetMaxX(maxX);
		applyMinZoom(minZoom);
		applyMaxZoom(maxZoom);
		// The targets are clamped last, once the limits they are checked against are in place.
		clampY(targetY);
		clampX(targetX);
	}

	private void resetMinX(double x) {
		this.minX = this.initialWidth;
	}

	private void resetMaxX(double x) {
		this.maxX = this.initialX;
	}

	private void resetMinY(double y) {
		this.minY = this.initialHeight;
	}

	private void resetMaxY(double y) {
		this.maxY = this.initialY;
	}

	private void applyMinZoom(double zoom) {
		this.minZoom = (int) zoom;
	}

	private void applyMaxZoom(double zoom) {
		this.maxZoom = (int) zoom;
	}

	public void setPaused(boolean pause) {
	}

	private void fitToView() {
		// The shown region is zoom columns wide, and its height follows the view's aspect ratio.
		this.srcWidth = this.zoom;
		this.srcHeight = this.zoom * this.viewHeight / this.viewWidth;
		// The height is kept at 1 or more because setPan divides by srcHeight.
		if (!flag && this.srcHeight == 0) {
			this.srcHeight = 1;
		}

		// When fewer columns than the buffer has are shown, the crop centre is pushed in so that
		// the window stays inside the buffer. For example, bufferWidth 1000, zoom 400 and cropX
		// 100 give halfX 200, so cropX becomes 200 and srcX 0. The window then stretches across
		// the whole view width.
		if (!flag && this.srcWidth < this.bufferWidth) {
			int halfX = (this.srcWidth + 1) / 2;

			if (this.cropX < halfX) {
				this.cropX = halfX;
				this.targetX = this.cropX;
			} else if (this.cropX + halfX > this.bufferWidth) {
				this.cropX = this.bufferWidth - halfX;
				this.targetX = this.cropX;
			}
			this.srcX = (this.cropX - halfX);
			this.destX = 0;
			this.scaledWidth = this.viewWidth;
		} else {
			if (!flag) {
				this.cropX = ((this.bufferWidth + 1) / 2);
				this.targetX = this.cropX;
			}
			// If the zoom covers the whole buffer, the full width is drawn at the scale viewWidth
			// / zoom and centred. For example, bufferWidth 1000, viewWidth 800 and zoom 1600 give
			// scaledWidth 500 and destX 150.
			this.srcWidth = this.bufferWidth;
			this.srcX = 0;
			this.scaledWidth = (this.bufferWidth * this.viewWidth / this.zoom);
			this.destX = ((this.viewWidth - this.scaledWidth) / 2);
		}

		if (!flag && this.srcHeight < this.bufferHeight) {
			int halfY = (this.srcHeight + 1) / 2;

			if (this.cropY < halfY) {
				this.cropY = halfY;
				this.targetY = this.cropY;
			} else if (this.cropY + halfY > this.bufferHeight) {
				this.cropY = this.bufferHeight - halfY;
				this.targetY = this.cropY;
			}

			this.srcY = (this.cropY - halfY);
			this.destY = 0;
			this.scaledHeight = this.viewHeight;
		} else {
			if (!flag) {
				this.cropY = ((this.bufferHeight + 1) / 2);
				this.targetY = this.cropY;
			}
			this.srcHeight = this.bufferHeight;
			this.srcY = 0;
			// The height is scaled by viewWidth / zoom, the same factor as the width, so the
			// aspect ratio holds.
			this.scaledHeight = (this.bufferHeight * this.viewWidth / this.zoom);
			this.destY = ((this.viewHeight - this.scaledHeight) / 2);
		}
	}

	public void reset() {
	}
}
