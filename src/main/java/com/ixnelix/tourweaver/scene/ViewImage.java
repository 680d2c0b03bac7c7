/*
 * Draws a view cone over a cropped part of an image. setSource crops the image around a centre
 * point and builds two pixel buffers, one with the unchanged pixels and one brightness-adjusted
 * copy. It also wraps a third, output buffer in an animated MemoryImageSource. setView turns a yaw
 * and field of view into the two edge angles of a wedge from the centre. render then fills the
 * output buffer so the wedge shows the adjusted pixels and the rest shows the unchanged ones, and
 * pushes the frame to the image from getImage; setSource must run first or render draws nothing.
 */
package com.ixnelix.tourweaver.scene;

import com.ixnelix.tourweaver.menu.EllipseShape;
import com.ixnelix.tourweaver.parse.TourUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;

public class ViewImage
{
    /**
     * Crop rectangle in the full image; x and y stay as given to setSource, while width and height
     * become the size the cropped image reports.
     */
    Rectangle bounds = new Rectangle();
    /**
     * Maps a channel level 0 to 255 to its adjusted level; filled by updateBrightnessTable.
     */
    int[] brightnessTable = new int[256];
    Image sourceImage = null;
    Image displayImage = null;
    /**
     * After loadImage, sourcePixels holds the brightness-adjusted pixels and targetPixels the
     * unchanged ones, the reverse of the order they are filled in; outputPixels backs pixelSource
     * and is rewritten by every render.
     */
    int[] sourcePixels;
    int[] targetPixels;
    int[] outputPixels;
    MemoryImageSource pixelSource;
    /**
     * Both are kept in 0..TWO_PI by setView; fov starts at a sixth of a turn.
     */
    double yaw;
    double fov = Math.PI / 3.0;
    /**
     * Wedge edges, yaw plus and minus half the fov, measured counterclockwise from the +x axis
     * with y pointing up.
     */
    double maxAngle;
    double minAngle;
    /**
     * Where the maxAngle ray (start) and the minAngle ray (end) meet the crop border, relative to
     * the centre with y up, so the pixel row is offsetY minus y.
     */
    int startX;
    int endX;
    int startY;
    int endY;
    /**
     * Cached by setView for render's border intersections and edge slopes.
     */
    double tanMax;
    double tanMin;
    double cotMax;
    double cotMin;
    /**
     * Angles from the centre to the four corner pixels, in counterclockwise order when the centre
     * lies inside the crop; render uses them to find which border a ray crosses.
     */
    double angleTopRight;
    double angleTopLeft;
    double angleBottomLeft;
    double angleBottomRight;
    /**
     * Centre point relative to the crop's top-left corner.
     */
    int offsetX;
    int offsetY;
    int lastX;
    int lastY;
    Shape clipShape;
    int brightness;
    /**
     * Set by setSource so the next setView recomputes the angles even when yaw and fov are
     * unchanged.
     */
    boolean dirty = false;

    /**
     * Returns the maxAngle ray's border point in full-image coordinates: offsetX plus bounds.x is
     * the centre x given to setSource, and y is flipped back to screen rows. With an ellipse clip
     * it passes that point and the centre to EllipseShape.findEdgePoint for an ellipse over the
     * same bounds and returns that result instead.
     */
    public Point getMinPoint() {
        if (clipShape instanceof EllipseShape) {
            EllipseShape ellipse = new EllipseShape(bounds.x, bounds.y, bounds.width, bounds.height);
            return ellipse.findEdgePoint(offsetX + startX + bounds.x,  offsetY - startY + bounds.y, offsetX + bounds.x, offsetY + bounds.y);
        } else {
            return new Point(offsetX + startX + bounds.x, offsetY - startY + bounds.y);
        }

    }

    /**
     * Same as getMinPoint, but for the minAngle ray's border point (endX, endY).
     */
    public Point getMaxPoint() {
        if (clipShape instanceof EllipseShape) {
            EllipseShape ellipse = new EllipseShape(bounds.x, bounds.y, bounds.width, bounds.height);
            return ellipse.findEdgePoint(offsetX + endX + bounds.x,  offsetY - endY + bounds.y, offsetX + bounds.x, offsetY + bounds.y);
        } else {
            return new Point(offsetX + endX + bounds.x, offsetY - endY + bounds.y);
        }
    }

    /**
     * Full-image coordinates of the maxAngle border point, without the ellipse step.
     */
    public int getMinX() {
        return offsetX + startX + bounds.x;
    }

    public int getMinY() {
        return offsetY - startY + bounds.y;
    }

    /**
     * Full-image coordinates of the minAngle border point, without the ellipse step.
     */
    public int getMaxX() {
        return offsetX + endX + bounds.x;
    }

    public int getMaxY() {
        return offsetY - endY + bounds.y;
    }

    /**
     * After this, render returns at once and getImage returns null until setSource runs again.
     */
    public void release() {
        displayImage = null;
        sourcePixels = null;
        targetPixels = null;
        outputPixels = null;
        sourceImage = null;
        pixelSource = null;
    }

    /**
     * For example, 300 is clamped to 255 before the table is rebuilt.
     */
    public void setBrightness(int value) {
        brightness = Math.max(-255, Math.min(255, value));
        updateBrightnessTable(brightness);
    }

    /**
     * Returns with nothing changed on a null image. Blocks until the image loads and sets the
     * brightness before loadImage, so the table is ready. Offsets are the centre relative to the
     * rectangle's corner; a centre at (150, 80) with a rectangle at (100, 50) gives (50, 30).
     */
    public void setSource(Image image, int centerX, int centerY, Rectangle rectangle, Shape shape, int brightness) {
        if (image == null) {
            return;
        }
        sourceImage = image;
        TourUtils.waitForImage(sourceImage);
        setBrightness(brightness);
        dirty = true;
        offsetX = centerX - rectangle.x;
        offsetY = centerY - rectangle.y;
        bounds.setBounds(rectangle);
        // The crop is produced through the toolkit, so loadImage waits for it again before reading
        // its size.
        CropImageFilter cropFilter = new CropImageFilter(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        FilteredImageSource croppedSource = new FilteredImageSource(image.getSource(), cropFilter);
        Image croppedImage = Toolkit.getDefaultToolkit().createImage(croppedSource);
        clipShape = shape;
        loadImage(croppedImage, shape);
        return;
    }

    /**
     * Reads the cropped pixels and builds the adjusted copy, then puts unchanged pixels back
     * outside the clip shape. It swaps the two buffers and wraps outputPixels in an animated
     * MemoryImageSource, so render can push frames with newPixels.
     */
    private void loadImage(Image image, Shape shape) {
        TourUtils.waitForImage(image);
        bounds.width = image.getWidth(TourUtils.component);
        bounds.height = image.getHeight(TourUtils.component);
        int pixelCount = bounds.width * bounds.height;
        // Corners use y up: the top row is y = offsetY and the bottom row is y = offsetY + 1 -
        // height. With a 101 by 101 crop and the centre at (50, 50), the top-right corner is at
        // (50, 50), angle π/4, and the bottom-right corner comes out at 7π/4.
        angleTopRight = normalizeAngle(Math.atan2(offsetY, ((bounds.width - 1) - offsetX)));
        angleTopLeft = normalizeAngle(Math.atan2(offsetY, -offsetX));
        angleBottomLeft = normalizeAngle(Math.atan2((offsetY + 1) - bounds.height, -offsetX));
        angleBottomRight = normalizeAngle(Math.atan2((offsetY + 1) - bounds.height, (bounds.width - 1) - offsetX));
        // The pixels are read anew each time. The other two buffers are reused while the pixel
        // count is unchanged, so an image of another shape with the same area keeps those arrays.
        if ((sourcePixels == null) || (pixelCount != sourcePixels.length)) {
            targetPixels = new int[pixelCount];
            outputPixels = new int[pixelCount];
        }
        sourcePixels = TourUtils.getPixels(image);
        if (brightness > 255) {
            brightness = 255;
        }
        if (brightness < -255) {
            brightness = -255;
        }
        for (int j = 0; j < pixelCount; j++) {
            int pixel = sourcePixels[j];
            // Each colour channel goes through the table and alpha is kept; with brightness 128 a
            // red of 100 becomes 177.
            targetPixels[j] = (brightnessTable[(pixel >> 16) & 0xff] << 16) | (brightnessTable[(pixel >> 8) & 0xff] << 8) | brightnessTable[pixel & 0xff] | (~0xffffff & pixel);
            int alpha = (pixel >> 24) & 0xff;
            // fully transparent pixels take the brightness as their alpha
            if (alpha == 0) {
                // A positive brightness keeps the adjusted colour under that alpha. Zero or a
                // negative value gives black at the value's magnitude, so brightness 0 leaves the
                // pixel fully transparent.
                if (brightness > 0) {
                    targetPixels[j] = (brightness << 24) | (targetPixels[j] & 0xffffff);
                } else {
                    targetPixels[j] = (-brightness << 24) | 0;
                }
            }
        }
        // Outside the clip shape the adjusted buffer gets the unchanged pixels back, so only the
        // inside of the shape can differ.
        copyClipped(targetPixels, shape, sourcePixels);
        // After the swap sourcePixels is the adjusted buffer, and the size check above compares
        // the new pixel count against it.
        int[] pixels = sourcePixels;
        sourcePixels = targetPixels;
        targetPixels = pixels;
        pixelSource = new MemoryImageSource(bounds.width, bounds.height, outputPixels, 0, bounds.width);
        // Animated mode is what lets newPixels in render deliver each new frame to the image's
        // consumers.
        pixelSource.setAnimated(true);
        image = Toolkit.getDefaultToolkit().createImage(pixelSource);
        displayImage = image;
    }

    /**
     * Copies source into target at each row-major index whose pixel is outside the shape, tested
     * against a Rectangle or EllipseShape spanning the whole buffer; any other shape copies
     * nothing.
     */
    private void copyClipped(int[] target, Shape shape, int[] source) {
        if (shape instanceof Rectangle) {
            Rectangle rectangle = new Rectangle(0, 0, bounds.width, bounds.height);
            for (int i = 0; i < bounds.width; i++) {
                for (int j = 0; j < bounds.height; j++) {
                    if (!(rectangle.contains(i, j))) {
                        int index = j * bounds.width + i;
                        target[index] = source[index];
                    }
                }

            }

        } else if (shape instanceof EllipseShape) {
            EllipseShape ellipse = new EllipseShape(0, 0, bounds.width, bounds.height);
            for (int k = 0; k < bounds.width; k++) {
                for (int l = 0; l < bounds.height; l++) {
                    if (!(ellipse.contains(k, l))) {
                        int index = l * bounds.width + k;
                        target[index] = source[index];
                    }
                }

            }

        }
        return;
    }

    public Image getImage() {
        return displayImage;
    }

    /**
     * Normalizes both inputs, so a fov of 7 becomes about 0.717. Angles, tan and cot are
     * recomputed only on a change above 1e-5 or after setSource, but render runs on every call.
     * Yaw 0.2 and fov π/3 give maxAngle about 0.724 and minAngle about 5.960, a wedge crossing the
     * +x axis.
     */
    public void setView(double viewYaw, double viewFov) {
        double newYaw = normalizeAngle(viewYaw);
        double newFov = normalizeAngle(viewFov);
        if ((Math.abs(yaw - newYaw) > 1e-05) || (Math.abs(fov - newFov) > 1e-05) || (dirty)) {
            dirty = false;
            yaw = newYaw;
            fov = newFov;
            maxAngle = normalizeAngle(newYaw + newFov / 2);
            minAngle = normalizeAngle(newYaw - newFov / 2);
            tanMax = Math.tan(maxAngle);
            cotMax = 1.0 / tanMax;
            tanMin = Math.tan(minAngle);
            cotMin = 1.0 / tanMin;
        }
        render();
        return;
    }

    public double getYaw() {
        return yaw;
    }

    public double getFov() {
        return fov;
    }

    /**
     * Finds where each edge ray leaves the crop and starts outputPixels from one whole buffer. It
     * then copies the other buffer row by row inside a wedge, and newPixels updates the displayed
     * image.
     */
    public void render() {
        if (targetPixels == null) {
            return;
        }

        // Tests the corners counterclockwise to find the border the maxAngle ray crosses: right,
        // top, left, bottom, then right again past the last corner. On a vertical border x is
        // fixed and y = tan·x; on a horizontal border y is fixed and x = cot·y.
        if (maxAngle <= angleTopRight) {
            startX = (bounds.width - offsetX) - 1;
            startY = (int) (tanMax * startX);
        } else {
            if (maxAngle <= angleTopLeft) {
                startY = offsetY;
                startX = (int) (cotMax * startY);
            } else {
                if (maxAngle <= angleBottomLeft) {
                    startX = -offsetX;
                    startY = (int) (tanMax * startX);
                } else {
                    if (maxAngle <= angleBottomRight) {
                        startY = offsetY + 1 - bounds.height;
                        startX = (int) (cotMax * startY);
                    } else {
                        startX = (bounds.width - offsetX) - 1;
                        startY = (int) (tanMax * startX);
                    }
                }
            }
        }
        // Same search for the minAngle ray. Only the first test includes its corner, so a ray
        // exactly through the top-left, bottom-left or bottom-right corner is assigned to the
        // following border.
        if (minAngle <= angleTopRight) {
            endX = (bounds.width - offsetX) - 1;
            endY = (int) (tanMin * endX);
        } else {
            if (minAngle < angleTopLeft) {
                endY = offsetY;
                endX = (int) (cotMin * endY);
            } else {
                if (minAngle < angleBottomLeft) {
                    endX = -offsetX;
                    endY = (int) (tanMin * endX);
                } else {
                    if (minAngle < angleBottomRight) {
                        endY = (offsetY + 1) - bounds.height;
                        endX = (int) (cotMin * endY);
                    } else {
                        endX = (bounds.width - offsetX) - 1;
                        endY = (int) (tanMin * endX);
                    }
                }
            }
        }
        int[] pixels;
        double firstCot;
        double secondCot;
        int firstX;
        int secondX;
        int firstY;
        int secondY;
        // Up to half a turn, the unchanged pixels form the base and the adjusted ones fill the
        // wedge from the min ray counterclockwise to the max ray. Wider views swap both buffers
        // and edges, so the narrower remainder is filled with unchanged pixels and the picture
        // comes out the same.
        if (fov <= Math.PI) {
            System.arraycopy(targetPixels, 0, outputPixels, 0, targetPixels.length);
            pixels = sourcePixels;
            firstCot = cotMax;
            secondCot = cotMin;
            firstX = startX;
            secondX = endX;
            firstY = startY;
            secondY = endY;
        } else {
            System.arraycopy(sourcePixels, 0, outputPixels, 0, targetPixels.length);
            pixels = targetPixels;
            firstCot = cotMin;
            secondCot = cotMax;
            firstX = endX;
            secondX = startX;
            firstY = endY;
            secondY = startY;
        }
        // edge slopes as fixed point values with 10 fractional bits
        int firstStep = (int) (firstCot * 1024.0);
        // Cot 0.5 gives a step of 512, so row 10 lands 10·512 >> 10 = 5 columns right of the
        // centre, and row -10 lands 5 columns left.
        int secondStep = (int) (secondCot * 1024.0);
        int width = bounds.width;
        int height = bounds.height;
        int pos;
        // Near zero or a full turn the fill is skipped and only the base copy stays: all unchanged
        // pixels for fov about 0, all adjusted pixels for fov about TWO_PI.
        if (fov >= 1e-05 && TourUtils.TWO_PI - fov >= 1e-05) {
            // Both border points are at or above the centre row. pos starts at the first pixel of
            // row y = firstY and moves down one row per pass; the later pos += offsetX moves it to
            // the centre column, so from = pos + x.
            if (firstY >= 0 && secondY >= 0) {
                if (firstY >= secondY) {
                    // Rows above the first border point are copied whole only when that ray leaves
                    // through the left edge; through the top edge, firstY equals offsetY and no
                    // such rows exist.
                    if (offsetY > firstY && firstX < 0) {
                        System.arraycopy(pixels, 0, outputPixels, 0, width * (offsetY - firstY));
                    }
                    pos = width * (offsetY - firstY);
                    // Between the two border points each row is copied from the first edge to the
                    // row end, then down to the centre row between both edges.
                    for (int row = firstY; row > secondY; row--) {
                        int from = pos + (row * firstStep >> 10) + offsetX;
                        System.arraycopy(pixels, from, outputPixels, from, pos + width - from);
                        pos += width;
                    }
                    pos += offsetX;
                    for (int row = secondY; row >= 0; row--) {
                        int from = pos + (row * firstStep >> 10);
                        System.arraycopy(pixels, from, outputPixels, from, pos + (row * secondStep >> 10) - from);
                        pos += width;
                    }
                } else {
                    // Mirror case, with the second point higher: whole rows above it when it
                    // leaves through the right edge, then each row from its start up to the second
                    // edge.
                    if (offsetY > secondY && secondX > 0) {
                        System.arraycopy(pixels, 0, outputPixels, 0, width * (offsetY - secondY));
                    }
                    pos = width * (offsetY - secondY);
                    for (int row = secondY; row > firstY; row--) {
                        int to = pos + (row * secondStep >> 10) + offsetX;
                        System.arraycopy(pixels, pos, outputPixels, pos, to - pos);
                        pos += width;
                    }
                    pos += offsetX;
                    for (int row = firstY; row >= 0; row--) {
                        int from = pos + (row * firstStep >> 10);
                        System.arraycopy(pixels, from, outputPixels, from, pos + (row * secondStep >> 10) - from);
                        pos += width;
                    }
                }
            } else if (firstY < 0 && secondY < 0) {
                // Both points are below the centre. pos starts at the centre pixel and walks down,
                // first copying between the edges and then only up to the remaining edge. Last
                // come all leftover rows when the lower ray leaves through the edge on the wedge's
                // side.
                pos = offsetY * width + offsetX;
                if (firstY <= secondY) {
                    for (int row = 0; row >= secondY; row--) {
                        int from = pos + (row * secondStep >> 10);
                        System.arraycopy(pixels, from, outputPixels, from, pos + (row * firstStep >> 10) - from);
                        pos += width;
                    }
                    pos -= offsetX;
                    for (int row = secondY - 1; row >= firstY; row--) {
                        int to = pos + (row * firstStep >> 10) + offsetX;
                        System.arraycopy(pixels, pos, outputPixels, pos, to - pos);
                        pos += width;
                    }
                    if (offsetY + 1 - height < firstY && firstX > 0) {
                        System.arraycopy(pixels, pos, outputPixels, pos, width * height - pos);
                    }
                } else {
                    for (int row = 0; row >= firstY; row--) {
                        int from = pos + (row * secondStep >> 10);
                        System.arraycopy(pixels, from, outputPixels, from, pos + (row * firstStep >> 10) - from);
                        pos += width;
                    }
                    pos -= offsetX;
                    for (int row = firstY - 1; row >= secondY; row--) {
                        int from = pos + (row * secondStep >> 10) + offsetX;
                        System.arraycopy(pixels, from, outputPixels, from, pos + width - from);
                        pos += width;
                    }
                    if (offsetY + 1 - height < secondY && secondX < 0) {
                        System.arraycopy(pixels, pos, outputPixels, pos, width * height - pos);
                    }
                }
            } else if (firstY >= secondY) {
                if (offsetY > firstY && firstX < 0) {
                    System.arraycopy(pixels, 0, outputPixels, 0, width * (offsetY - firstY));
                }
                pos = width * (offsetY - firstY);
                for (int row = firstY; row > 0; row--) {
                    int from = pos + (row * firstStep >> 10) + offsetX;
                    System.arraycopy(pixels, from, outputPixels, from, pos + width - from);
                    pos += width;
                }
                for (int row = 0; row >= secondY; row--) {
                    int from = pos + (row * secondStep >> 10) + offsetX;
                    System.arraycopy(pixels, from, outputPixels, from, pos + width - from);
                    pos += width;
                }
                if (offsetY + 1 - height < secondY && secondX < 0) {
                    System.arraycopy(pixels, pos, outputPixels, pos, width * height - pos);
                }
            } else {
                if (offsetY > secondY && secondX > 0) {
                    System.arraycopy(pixels, 0, outputPixels, 0, width * (offsetY - secondY));
                }
                pos = width * (offsetY - secondY);
                for (int row = secondY; row > 0; row--) {
                    int to = pos + (row * secondStep >> 10) + offsetX;
                    System.arraycopy(pixels, pos, outputPixels, pos, to - pos);
                    pos += width;
                }
                for (int row = 0; row >= firstY; row--) {
                    int to = pos + (row * firstStep >> 10) + offsetX;
                    System.arraycopy(pixels, pos, outputPixels, pos, to - pos);
                    pos += width;
                }
                if (offsetY + 1 - height < firstY && firstX > 0) {
                    System.arraycopy(pixels, pos, outputPixels, pos, width * height - pos);
                }
            }
        }
        // Marks the whole frame as changed, so the image from getImage redraws from outputPixels.
        pixelSource.newPixels(0, 0, bounds.width, bounds.height, false);
    }

    /**
     * A non-negative value moves each level toward 255 by value/256 of the gap: 128 maps 100 to
     * 177, and 255 maps 0 to 254. A negative value scales toward 0, so -128 maps 200 to 100.
     */
    private void updateBrightnessTable(int i) {
        if (i >= 0) {
            for (int k = 0; k < 256; k++) {
                brightnessTable[k] = k + ((255 - k) * i >> 8);
            }

        } else {
            for (int l = 0; l < 256; l++) {
                brightnessTable[l] = (l * (256 + i)) >> 8;
            }

        }
    }

    /**
     * Wraps by whole turns into 0..TWO_PI, and a value of exactly TWO_PI stays as it is; -0.5
     * becomes TWO_PI - 0.5.
     */
    private double normalizeAngle(double value) {
        double angle = value;
        while (angle > TourUtils.TWO_PI) {
            angle -= TourUtils.TWO_PI;
        }
        while (angle < 0.0D) {
            angle += TourUtils.TWO_PI;
        }
        return angle;
    }

    public static void main(String args[]) {
    }
}
