/*
 * Holds encoded image bytes with a kind, a label, source and target sizes and two offsets, and
 * decodes them into int pixels through remap. KIND_PLAIN grabs the pixels at source size with
 * decodeImage. KIND_SCALED grabs them at source size in decodeInto and resizes them to the target
 * size by nearest neighbour in scale; a target over 8,000,000 pixels is decoded at source size
 * only. The PixelSink setters fill the size fields, so they must be called before remap.
 */
package com.ixnelix.tourweaver.scene;

import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import com.ixnelix.tourweaver.render.PixelSink;
import com.ixnelix.tourweaver.parse.TourUtils;

class ImageData implements PixelSink {
    /**
     * Kinds compared in remap; any other value leaves the pixel array as it is.
     */
    public static final int KIND_PLAIN = 1;
    public static final int KIND_SCALED = 2;
    String name = "";
    int kind = -1;
    Object source = null;
    Point offset = null;
    int width = 0;
    int height = 0;
    int offsetX = 0;
    int offsetY = 0;
    int targetWidth;
    int targetHeight;
    boolean dirty = false;

    /**
     * XORs each character with the repeating five-character key and interns the result; the three
     * helpers below repeat the same steps, and strings calls all four once at class load.
     */
    private static String scaledExceptionMessage(){
        char[] key = new char[]{'p', 'N', 'H', 'y', '\n'};
        char[] chars = "".toCharArray();
        int i = 0;
        int length = chars.length;
        while (i < length){
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
            i++;
        }
        return new String(chars).intern();

    }

    private static String scaledErrorMessage(){
        char[] key = new char[]{'p', 'N', 'H', 'y', '\n'};
        char[] chars = "".toCharArray();
        int i = 0;
        int length = chars.length;
        while (i < length){
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
            i++;
        }
        return new String(chars).intern();
    }

    private static String plainExceptionMessage(){
        char[] key = new char[]{'p', 'N', 'H', 'y', '\n'};
        char[] chars = "".toCharArray();
        int i = 0;
        int length = chars.length;
        while (i < length){
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
            i++;
        }
        return new String(chars).intern();
    }

    private static String plainErrorMessage(){
        char[] key = new char[]{'p', 'N', 'H', 'y', '\n'};
        char[] chars = "".toCharArray();
        int i = 0;
        int length = chars.length;
        while (i < length){
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Messages printed on grab failures: indexes 0 and 1 for an Error and an Exception in
     * decodeInto, 2 and 3 for an Exception and an Error in decodeImage.
     */
    private static String[]strings={scaledErrorMessage(), scaledExceptionMessage(), plainExceptionMessage(), plainErrorMessage()};


    public ImageData(Object source, int kind, String name) {
        this.source = source;
        this.kind = kind;
        this.name = name;
    }

    public void release() {
        this.source = null;
    }

    /**
     * Returns the byte count of a byte[] source, and 0 for any other source, including null after
     * release.
     */
    public long getLength() {
        int length = this.source instanceof byte[] ? 1 : 0;
        if (!SceneNode.abortFlag) {
            if (length == 0) {
                return 0L;
            }
            length = ((byte[])this.source).length;
        }
        return length;
    }

    /**
     * Replaces the source and sets the flag that isReady reports.
     */
    @Override
    public void setTag(Object source) {
        this.source = source;
        this.dirty = true;
    }

    @Override
    public boolean isReady() {
        return this.dirty;
    }

    /**
     * Without a buffer, one is allocated for the larger of the two sizes, e.g. a 100×50 source and
     * 200×100 target give 20000 ints; a buffer passed in must hold what the chosen path writes.
     */
    @Override
    public int[] remap(int[] pixels) {
        boolean abort = SceneNode.abortFlag;
        if (!abort) {
            if (pixels == null) {
                pixels = new int[Math.max(this.width * this.height, this.targetWidth * this.targetHeight)];
            }
        }
        int value = this.kind;
        int limit = KIND_PLAIN;
        if (!abort) {
            if (value == limit) {
                ImageData.decodeImage(pixels, (byte[])this.source, this.width, this.height);
                return pixels;
            }
            limit = KIND_SCALED;
            if (value != limit) {
                return pixels;
            }
            // e.g. a 4000×2500 target is 10,000,000 pixels, above the limit, so it takes the
            // source-size branch.
            value = this.targetWidth * this.targetHeight;
            limit = 8000000;
        }
        // very large targets are decoded at source size instead of being scaled
        if (value > limit) {
            ImageData.decodeImage(pixels, (byte[])this.source, this.width, this.height);
            if (abort) {
                this.decodeInto(pixels, (byte[])this.source, this.width, this.height);
            }
        } else {
            this.decodeInto(pixels, (byte[])this.source, this.width, this.height);
        }
        // System.gc runs only on the scaled path; the plain path has already returned.
        System.gc();
        return pixels;
    }

    /**
     * Null data returns with pixels untouched. Otherwise the image is built from the encoded
     * bytes, awaited with TourUtils.waitForImage, and its top-left width×height pixels are grabbed
     * into pixels with scan width width. An Exception prints strings[2] and its stack trace, an
     * Error prints only strings[3], and neither is rethrown.
     */
    public static void decodeImage(int[] pixels, byte[] data, int width, int height) {
        if (data == null) {
            return;
        }
        Image image = Toolkit.getDefaultToolkit().createImage(data);
        TourUtils.waitForImage(image);
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            grabber.grabPixels();
        }
        catch (Exception exception) {
            System.out.println(strings[2]);
            exception.printStackTrace();
        }
        catch (Error error) {
            System.out.println(strings[3]);
        }
    }

    /**
     * Grabs source-size pixels into a temporary array, then scales them into pixels at the target
     * size and returns that same array; synchronized, so calls on one instance run one at a time.
     */
    public synchronized int[] decodeInto(int[] pixels, byte[] data, int width, int height) {
        int[] decoded = new int[width * height];
        Image image = Toolkit.getDefaultToolkit().createImage(data);
        TourUtils.waitForImage(image);
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, decoded, 0, width);
        try {
            grabber.grabPixels();
        }
        catch (Exception exception) {
            System.out.println(strings[1]);
            exception.printStackTrace();
        }
        catch (Error error) {
            System.out.println(strings[0]);
        }
        this.scale(decoded, pixels);
        image = null;
        grabber = null;
        return pixels;
    }

    /**
     * Each target pixel at (row, column) copies the source pixel at (row / yScale, column /
     * xScale), truncated; e.g. height 50 scaled to 100 gives yScale 2.0, so target row 7 reads
     * source row 3. target must hold targetWidth×targetHeight ints and source width×height.
     */
    private void scale(int[] source, int[] target) {
        boolean abort = SceneNode.abortFlag;
        double yScale = this.targetHeight * 1.0 / this.height;
        double xScale = this.targetWidth * 1.0 / this.width;
        int rowRatio = this.targetHeight / this.height;
        int targetOffset = 0;
        int sourceOffset = 0;
        int row = 0;
        while (row < this.targetHeight) {
            int column = 0;
            while (true) {
                if (column < this.targetWidth) {
                    target[targetOffset + column] = source[((int)(row / yScale)) * this.width + ((int)(column / xScale))];
                    column++;
                    if (abort) break;
                    continue;
                }
                targetOffset += this.targetWidth;
                sourceOffset += this.width;
                row++;
                break;
            }
            if (abort) {
                return;
            }
        }
    }

    @Override
    public Object getTag() {
        return this.source;
    }

    @Override
    public void setLabel(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return this.name;
    }

    /**
     * setMode and getMode hold offsetX; setQuality and getQuality hold offsetY.
     */
    @Override
    public void setMode(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public void setQuality(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public int getMode() {
        return this.offsetX;
    }

    @Override
    public int getQuality() {
        return this.offsetY;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * setDepth and getStride carry the kind that remap compares.
     */
    @Override
    public void setDepth(int kind) {
        this.kind = kind;
    }

    @Override
    public int getStride() {
        return this.kind;
    }

    /**
     * setOffset stores the source width and setWidth the source height, both read by remap,
     * decodeImage and scale.
     */
    @Override
    public void setOffset(int width) {
        this.width = width;
    }

    @Override
    public void setWidth(int height) {
        this.height = height;
    }

    /**
     * setHeight and setStride store the target width and height that scale fills.
     */
    @Override
    public void setHeight(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    @Override
    public void setStride(int targetHeight) {
        this.targetHeight = targetHeight;
    }
}
