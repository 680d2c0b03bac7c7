/*
 * Static helpers that turn text into numbers, colours, rectangles and URLs, load, measure and crop
 * AWT images, and scramble byte arrays with a repeating key and then a block permutation. All
 * state is static and shared by every caller: the key and permutation tables used by scramble, the
 * base URL that toUrl resolves against, and the Label that every image wait and size query uses as
 * its observer. The permutation table is chosen once, during class initialisation, from
 * AppSettings.variant. setBaseUrl must run before toUrl can return URLs relative to a base. Image
 * sizes and pixels are read only after waitForImage has loaded the image.
 */
package com.ixnelix.tourweaver.parse;

import com.ixnelix.tourweaver.AppSettings;
import com.ixnelix.tourweaver.constants.ByteArrays;

import java.awt.Color;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final class TourUtils {

    public static final double TWO_PI = Math.PI * 2;
    /**
     * Multiplying degrees by this gives the same value that toRadians computes, so 180 becomes
     * Math.PI.
     */
    public static final double DEG_TO_RAD = Math.PI / 180.0;
    /**
     * Half-width of the open interval that isNearZero treats as zero.
     */
    public static final double EPSILON = 0.000001;

    /**
     * Built once at class initialisation by buildString(xorChars(...)). Entry 0 is the match for
     * isEnabled, 1 the prefix normalizePath leaves alone, 2 the replacement for a space in
     * encodeSpaces, and 3 and 4 the output and input files of dumpBytesAsText.
     */
    private static String[] strings = {
            buildString(xorChars("")),
            buildString(xorChars("")),
            buildString(xorChars("")),
            buildString(xorChars("")),
            buildString(xorChars(""))
    };

    /**
     * count is a net total that decrement lowers again, while generation only ever grows. Both are
     * changed and read only in methods synchronized on the class.
     */
    private static volatile int count = 0;
    private static volatile int generation = 0;

    /**
     * Shared observer for every getWidth, getHeight and MediaTracker call in this class; it is
     * never shown.
     */
    public static Label component = new Label();
    public static URL baseUrl = null;
    public static URL documentUrl = null;
    public static int state = 0;

    // Table used by the second pass of scramble to reorder each block
    public static byte[] permutation = null;

    static {
        // buildString interns its result, so this identity test matches only a variant string that
        // is itself interned with the same content. If neither branch matches, permutation stays
        // null.
        if (AppSettings.variant == buildString(xorChars(""))) {
            permutation = new byte[] {};
        } else if (AppSettings.variant == buildString(xorChars(""))) {
            permutation = new byte[] {};
        }
    }

    public static byte[] key = {};
    public static byte[] fourthBytes = ByteArrays.fourth;
    public static byte[] thirdBytes = ByteArrays.third;

    /**
     * Each helper that reads this copies it into a local on entry, so a change applies from the
     * next call. At its default of zero the helpers follow the full paths traced in the comments
     * below.
     */
    public static int mode;

    /**
     * Raises both counters together under the class lock, so a reader never sees one changed
     * without the other.
     */
    public static synchronized void increment() {
        count++;
        generation++;
    }

    public static synchronized void decrement() {
        count--;
    }

    /**
     * With mode zero, every byte is XORed in place with key, which wraps to its start at the end.
     * Then full blocks the length of permutation are rewritten so that new byte l is old byte
     * permutation[l]. Permutation entries must be indexes below its length. Example: 10 data bytes
     * and a 4-entry table give len1 = 6, so the blocks at offsets 0 and 4 are reordered and bytes
     * 8 and 9 keep only the XOR.
     */
    public static void scramble(byte[] data) {
        int m = mode;
        byte[] table = key;
        int len1 = data.length;
        int len2 = table.length;
        int k = len1;
        if (m == 0) {
            if (k <= 0) {
                return;
            }
            k = 0;
        }
        int j = 0;
        while (true) {
            // XOR loop: key repeats over data
            if (k < len1) {
                data[k] ^= table[j];
                k++;
                if (++j < len2) {
                    continue;
                }
                j = 0;
                if (m == 0) {
                    continue;
                }
            } else {
                // Second pass: reorder each full block through the permutation table
                table = permutation;
                len2 = table.length;
                // Lowering len1 by one block length makes the loop stop before the final stretch
                // of data.
                len1 -= len2;
            }
            int blockSize = len1;
            if (m == 0) {
                // Data no longer than the permutation table gets the XOR only, with no reordering.
                if (blockSize <= 0) {
                    break;
                }
                blockSize = len2;
            }
            byte[] temp = new byte[blockSize];
            int offset = 0;
            while (offset < len1) {
                // The block is copied out first because the rewrite reads bytes out of order and
                // would otherwise read bytes it has already overwritten.
                System.arraycopy(data, offset, temp, 0, len2);
                int l = 0;
                while (l < len2) {
                    data[offset + l] = temp[table[l]];
                    l++;
                    if (m != 0) {
                        break;
                    }
                }
                offset += len2;
                if (m != 0) {
                    break;
                }
            }
            break;
        }
    }

    public static synchronized int getCount() {
        return count;
    }

    public static synchronized int getGeneration() {
        return generation;
    }

    public static double toRadians(double angleDegrees) {
        return (angleDegrees * Math.PI) / 180.0;
    }

    /**
     * Example: replaceAll("aa", "a", "ab") gives "aba" at index 0, moves idx to 2, then gives
     * "abab" and stops.
     */
    public static String replaceAll(String text, String oldToken, String newToken) {
        int m = mode;
        String result = text;
        int idx = 0;
        while ((idx = result.indexOf(oldToken, idx)) != -1) {
            String before = result.substring(0, idx);
            String after = result.substring(idx + oldToken.length());
            String newStr = new StringBuffer().append(before).append(newToken).append(after).toString();
            if (m != 0)
                return newStr;
            result = newStr;
            // Moving idx past the inserted text stops a newToken that contains oldToken from being
            // matched again, which would never end.
            idx += newToken.length();
            if (m != 0)
                break;
        }
        return result;
    }

    /**
     * Joins the tokenizer's tokens, appending the separator literal after every token except the
     * last.
     */
    public static String removeWhitespace(String input) {
        int m = mode;
        StringTokenizer st = new StringTokenizer(input, "");
        String result = "";
        while (st.hasMoreElements()) {
            result = new StringBuffer().append(result).append(st.nextElement()).toString();
            if (!st.hasMoreElements()) {
                continue;
            }
            String joined = new StringBuffer().append(result).append("").toString();
            if (m != 0)
                return joined;
            result = joined;
            if (m != 0)
                break;
        }
        return result;
    }

    public static void waitForImage(Image image) {
        if (image == null) {
            return;
        }
        // waitForID blocks until image 0 has finished loading, has failed or has been aborted.
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an interruption, so the tracker never keeps a reference to the image.
        tracker.removeImage(image, 0);
    }

    // True when the value lies strictly between -EPSILON and EPSILON
    public static boolean isNearZero(double value) {
        int m = mode;
        // Three-way compare against +EPSILON. Only values below it go on to the lower-bound test.
        // Values at or above it end with result 0 and return false.
        int result = value < EPSILON ? -1 : value == EPSILON ? 0 : 1;
        if (m == 0) {
            if (result < 0) {
                // Example: 5e-7 is below EPSILON and above -EPSILON, so this gives 1 and the
                // method returns true. Example: -2.0 gives -1, is reset to 0 and returns false.
                result = value > -EPSILON ? 1 : value == -EPSILON ? 0 : -1;
                if (m != 0) {
                    return (result & 1) != 0;
                }
                if (result > 0) {
                    return true;
                }
            }
            result = 0;
        }
        return (result & 1) != 0;
    }

    public static int[] getPixels(Image image) {
        int m = mode;
        if (m == 0) {
            if (image == null) {
                return null;
            }
        }
        // AWT reports -1 while a dimension is still unknown. Such an image gets null, so callers
        // usually call waitForImage first.
        int width = image.getWidth(component);
        int height = image.getHeight(component);
        int size = width;
        if (m == 0) {
            if (size <= 0) {
                return null;
            }
            size = height;
        }
        if (m == 0) {
            if (size <= 0) {
                return null;
            }
            size = width * height;
        }
        int[] pixels = new int[size];
        // Scansize is width, so pixel (x, y) lands at index y * width + x as a default-model ARGB
        // int.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            grabber.grabPixels();
        } catch (Exception e) {
            pixels = null;
        }
        return pixels;
    }

    // Three values give an RGB colour; with four, the first one is an enable flag
    public static Color parseColor(String colorString) {
        int m = mode;
        int[] components = new int[4];
        StringTokenizer st = new StringTokenizer(colorString, "");
        int count = 0;
        int flag;
        while (true) {
            if (st.hasMoreElements()) {
                try {
                    components[count++] = Integer.parseInt(st.nextToken().trim());
                } catch (Exception e) {
                    return null;
                }
                if (m == 0)
                    continue;
            } else {
                flag = count;
                if (m != 0)
                    break;
                if (flag == 3) {
                    return new Color(components[0], components[1], components[2]);
                }
            }
            flag = components[0];
            break;
        }
        if (flag == 0) {
            return null;
        }
        return new Color(components[1], components[2], components[3]);
    }

    /**
     * With mode zero, every key found by the enumeration is removed, leaving the table empty.
     */
    public static void clearTable(Hashtable table) {
        int m = mode;
        Enumeration e = table.keys();
        while (e.hasMoreElements()) {
            table.remove(e.nextElement());
            if (m != 0)
                break;
        }
    }

    /**
     * Reads left, top, width and height in that order, each cut at the next separator. A missing
     * first or second separator leaves that field zero. A missing third separator returns with
     * width and height zero. A parse failure keeps the fields already read.
     */
    public static Rectangle parseRectangle(String str) {
        int m = mode;
        int left = 0, top = 0, width = 0, height = 0;
        String input = str;
        if (m == 0) {
            if (input == null) {
                return new Rectangle(left, top, width, height);
            }
        }
        try {
            int pos = input.indexOf("");
            int next = pos;
            if (m == 0) {
                if (next > 0) {
                    left = Integer.valueOf(str.substring(0, pos).trim()).intValue();
                    str = str.substring(pos + 1);
                }
                pos = str.indexOf("");
                next = pos;
            }
            if (m == 0) {
                if (next > 0) {
                    top = Integer.valueOf(str.substring(0, pos).trim()).intValue();
                    str = str.substring(pos + 1);
                }
                pos = str.indexOf("");
                next = pos;
            }
            if (m == 0) {
                if (next <= 0) {
                    return new Rectangle(left, top, width, height);
                }
                width = Integer.valueOf(str.substring(0, pos).trim()).intValue();
                // The text after the third separator, trimmed, becomes the height.
                next = Integer.valueOf(str.substring(pos + 1).trim()).intValue();
            }
            height = next;
        } catch (Exception e) {
            // values that fail to parse leave the remaining fields at zero
        }
        return new Rectangle(left, top, width, height);
    }

    /**
     * Any failure gives -1, so a caller cannot tell a bad string from a real "-1".
     */
    public static Integer parseInteger(String str) {
        try {
            return new Integer(str);
        } catch (Exception e) {
            return new Integer(-1);
        }
    }

    /**
     * Case-insensitive match against strings[0]. A null prop throws NullPointerException, which
     * the catch turns into true.
     */
    public static boolean isEnabled(String prop) {
        int m = mode;
        try {
            boolean cmp = prop.equalsIgnoreCase(strings[0]);
            if (m == 0) {
                if (cmp)
                    return true;
                cmp = false;
            }
            return cmp;
        } catch (Exception e) {
            return true;
        }
    }

    public static void setBaseUrl(URL url) {
        baseUrl = url;
    }

    public static void setDocumentUrl(URL url) {
        documentUrl = url;
    }

    /**
     * Null base or spec gives null. A spec the base cannot resolve gives the base itself rather
     * than an exception.
     */
    public static URL resolveUrl(URL baseUrl, String spec) {
        if (baseUrl == null)
            return null;
        if (spec == null)
            return null;
        try {
            return new URL(baseUrl, spec);
        } catch (MalformedURLException e) {
            return baseUrl;
        }
    }

    /**
     * Resolves against the static baseUrl field set by setBaseUrl. Null or "" gives null, and a
     * malformed spec gives baseUrl. If baseUrl is still null, spec must be an absolute URL.
     */
    public static URL toUrl(String spec) {
        int m = mode;
        String path = spec;
        if (m == 0) {
            if (path == null)
                return null;
            path = spec;
        }
        if (!path.equals("")) {
            try {
                return new URL(baseUrl, spec);
            } catch (MalformedURLException e) {
                return baseUrl;
            }
        }
        return null;
    }

    /**
     * Goes through the string one character at a time and replaces each single space with
     * strings[2]. A null str throws.
     */
    public static String encodeSpaces(String str) {
        int m = mode;
        String result = "";
        int i = 0;
        while (i < str.length()) {
            String chunk = str.substring(i, i + 1);
            if (m != 0)
                return chunk;
            if (chunk.equals(" ")) {
                result = new StringBuffer().append(result).append(strings[2]).toString();
            } else {
                result = new StringBuffer().append(result).append(chunk).toString();
            }
            i++;
            if (m != 0)
                break;
        }
        return result;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    /**
     * The prefix test is case-insensitive. Both results keep src's original case, because the
     * replace works on src and not on the lowered copy.
     */
    public static String normalizePath(String src) {
        int m = mode;
        String lower = src.toLowerCase();
        if (m == 0) {
            if (lower.startsWith(strings[1]))
                return src;
            lower = src.replace('/', '\\');
        }
        return lower;
    }

    /**
     * Only NumberFormatException is caught. Integer.parseInt and Long.parseLong report null that
     * way, so a null string gives the fallback.
     */
    public static int parseIntOr(String str, int fallback) {
        int val = 0;
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            val = fallback;
        }
        return val;
    }

    public static double parseDoubleOr(String str, double fallback) {
        double val = 0;
        try {
            // new Double(null) throws NullPointerException, which is not caught, so a null string
            // goes to the caller.
            val = new Double(str).doubleValue();
        } catch (NumberFormatException e) {
            val = fallback;
        }
        return val;
    }

    public static long parseLongOr(String str, long fallback) {
        long val = 0;
        try {
            val = Long.parseLong(str);
        } catch (NumberFormatException e) {
            val = fallback;
        }
        return val;
    }

    public static Image cropImage(Image image, int x, int y, int width, int height) {
        CropImageFilter filter = new CropImageFilter(x, y, width, height);
        FilteredImageSource producer = new FilteredImageSource(image.getSource(), filter);
        // The crop rectangle is in source-image pixel coordinates. The result is fully loaded when
        // returned, because waitForImage runs first.
        Image cropped = Toolkit.getDefaultToolkit().createImage(producer);
        waitForImage(cropped);
        return cropped;
    }

    /**
     * Waiting first makes getWidth return the real size instead of -1 while the image is still
     * loading.
     */
    public static int getImageWidth(Image image) {
        waitForImage(image);
        return image.getWidth(component);
    }

    public static int getImageHeight(Image image) {
        waitForImage(image);
        return image.getHeight(component);
    }

    /**
     * Reads at most 10000 bytes in one read. Each byte is printed as a signed decimal followed by
     * the separator literal, with a line break before byte 0, byte 40, byte 80 and so on. An empty
     * input file makes read return -1, so nothing is printed.
     */
    private static void dumpBytesAsText() {
        int m = mode;
        File inputFile = new File(strings[4]);
        File outputFile = new File(strings[3]);
        try {
            InputStream in = new FileInputStream(inputFile);
            OutputStream out = new FileOutputStream(outputFile);
            PrintStream printer = new PrintStream(out);
            byte[] buffer = new byte[10000];
            // A single read may return fewer bytes than the file holds, and only those bytes are
            // printed.
            int total = in.read(buffer);
            // Byte-by-byte dump loop, a new line every 40 values
            int i = 0;
            while (i < total) {
                if (m != 0)
                    return;
                if (i % 40 == 0) {
                    printer.println();
                }
                printer.print(new StringBuffer().append(buffer[i]).append("").toString());
                i++;
                if (m != 0)
                    break;
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Strings shorter than two characters get an extra XOR on their first character
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        int len;
        do {
            len = chars.length;
            if (len != 1) {
                return chars;
            }
        } while (len == 0);
        // The single character is flipped here, and buildString flips it again with its mask for
        // position 0.
        chars[0] = (char) (chars[0] ^ 0x78);
        return chars;
    }

    /**
     * XORs the array in place, position by position, then interns the result so identity
     * comparisons such as the one in the static block can match.
     */
    private static String buildString(char[] chars) {
        int len = chars.length;
        int i = 0;
        boolean check = true;
        // Main XOR decoding loop, the key cycles with the position
        while (true) {
            if (check && len <= i) {
                return new String(chars).intern();
            }
            int mask;
            // The mask repeats every five positions. Example: position 7 has 7 % 5 = 2 and uses
            // 0x75.
            switch (i % 5) {
                case 0:
                    mask = 0x3D;
                    break;
                case 1:
                    mask = 0x44;
                    break;
                case 2:
                    mask = 0x75;
                    break;
                case 3:
                    mask = 0x03;
                    break;
                default:
                    mask = 0x78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
            check = true;
        }
    }
}
