/*
 * Parses one tagged record of a little-endian binary stream into a tree node. A record has a
 * four-byte tag name, a length word when none was given to the constructor, fields chosen by the
 * tag, and finally headerSize trailing words. Each recognised tag stores its fields in the
 * attributes table and reports them to the TourBuilder given to setSink. That builder must be set
 * before read, because every branch calls addBytesRead and most call handleNodeData. Data records
 * are matched against matrix nodes the builder keeps in nodeTable, so those must be registered
 * first; nodes link into a parent/child tree that release tears down recursively.
 */
package com.ixnelix.tourweaver.tree;

import com.ixnelix.tourweaver.d.TourBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *TagNode.java
 *TW文件中的标签节点，从输入流读取其属性
 */
public class TagNode {
    /**
     * Tag names, compared against the node's four name bytes, and the attribute keys each reader
     * stores under; all are assigned once in the static initializer below.
     */
    static String documentTag;
    static String documentNameKey;
    static String documentInfoKey;
    static String boundsTag;
    static String boundsDepthKey;
    static String boundsScaleKey;
    static String boundsFlagsKey;
    static String boundsWidthKey;
    static String boundsHeightKey;
    static String boundsOptionKey;
    static String styleTag;
    static String styleForegroundKey;
    static String styleBorderKey;
    static String styleBackgroundKey;
    static String styleFontKey;
    static String matrixTag;
    static String matrixRowKey;
    static String matrixColumnKey;
    static String matrixWidthKey;
    static String matrixHeightKey;
    static String matrixIdKey;
    static String matrixOptionKey;
    static String flagsTag;
    static String flagsValueKey;
    static String rectTag;
    static String rectXKey;
    static String rectYKey;
    static String rectSizeKey;
    static String rectOptionKey;
    static String dataTag;
    static String dataWidthKey;
    static String dataHeightKey;
    static String dataMatrixIdKey;
    static String dataLengthKey;
    static String dataBytesKey;
    static String dataOptionKey;
    /**
     * Record length from the stream; -1 means not yet known, which makes read take it from the
     * next word.
     */
    int length;
    int headerSize;
    /**
     * Four name bytes of the tag; read and findAncestor turn them into a String to pick the
     * branch, so read refuses a null name.
     */
    byte[] data;
    Vector children;
    Hashtable attributes;
    TagNode parent;
    /**
     * Scratch word reused by every field read of this node; each helper decodes it right after
     * filling it.
     */
    private byte[] buffer;
    /**
     * Receives byte counts and parsed values; null until setSink, so read on a node without it
     * fails at the first addBytesRead.
     */
    TourBuilder sink;

    /**
     * Text for the null-name exception in read and for the notice printed when a data record has
     * no matrix id.
     */
    private static String[] messages = {decryptString(decryptChars("")),
            decryptString(decryptChars(""))};

    static {
        // Each name is computed once at class load, before any node can compare against it.
        documentTag = decryptString(decryptChars(""));
        documentNameKey = decryptString(decryptChars(""));
        documentInfoKey = decryptString(decryptChars(""));
        boundsTag = decryptString(decryptChars(""));
        boundsDepthKey = decryptString(decryptChars(""));
        boundsScaleKey = decryptString(decryptChars(""));
        boundsFlagsKey = decryptString(decryptChars(""));
        boundsWidthKey = decryptString(decryptChars(""));
        boundsHeightKey = decryptString(decryptChars(""));
        boundsOptionKey = decryptString(decryptChars(""));
        styleTag = decryptString(decryptChars(""));
        styleForegroundKey = decryptString(decryptChars(""));
        styleBorderKey = decryptString(decryptChars(""));
        styleBackgroundKey = decryptString(decryptChars(""));
        styleFontKey = decryptString(decryptChars(""));
        matrixTag = decryptString(decryptChars(""));
        matrixRowKey = "";
        matrixColumnKey = "";
        matrixWidthKey = decryptString(decryptChars(""));
        matrixHeightKey = decryptString(decryptChars(""));
        matrixIdKey = decryptString(decryptChars(""));
        matrixOptionKey = decryptString(decryptChars(""));
        flagsTag = decryptString(decryptChars(""));
        flagsValueKey = decryptString(decryptChars(""));
        rectTag = decryptString(decryptChars(""));
        rectXKey = decryptString(decryptChars(""));
        rectYKey = decryptString(decryptChars(""));
        rectSizeKey = decryptString(decryptChars(""));
        rectOptionKey = decryptString(decryptChars(""));
        dataTag = decryptString(decryptChars(""));
        dataWidthKey = decryptString(decryptChars(""));
        dataHeightKey = decryptString(decryptChars(""));
        dataMatrixIdKey = decryptString(decryptChars(""));
        dataLengthKey = decryptString(decryptChars(""));
        dataBytesKey = decryptString(decryptChars(""));
        dataOptionKey = decryptString(decryptChars(""));
    }

    public TagNode(byte[] name) {

        // A length of -1 tells read to take the record length from the stream.
        this(-1, name);
    }

    public TagNode(String name) {

        // Uses only the first four characters, each cut to its low byte, so a name shorter than
        // four characters throws StringIndexOutOfBoundsException.
        this(new byte[]{(byte)name.charAt(0), (byte)name.charAt(1), (byte)name.charAt(2), (byte)name.charAt(3)});
    }

    public TagNode(int length, byte[] name) {
        this.length = -1;
        this.headerSize = 0;
        this.data = null;
        this.children = new Vector();
        this.attributes = new Hashtable();
        this.parent = null;
        this.buffer = new byte[4];
        this.sink = null;
        this.length = length;
        // The name must be stored before applyNameFlags, which decides headerSize from it.
        this.data = name;
        this.applyNameFlags();
    }

    /**
     * Releases children depth first, then drops this node's references; afterwards getAttributes
     * returns null and read throws for the cleared name.
     */
    public void release() {
        int flag = TourBuilder.flag;
        Enumeration elements = this.children.elements();

        while(elements.hasMoreElements()) {
            ((TagNode)elements.nextElement()).release();
            // With a nonzero TourBuilder.flag this stops after the first child and clears nothing
            // on this node.
            if(flag != 0) {
                return;
            }
        }
        this.parent = null;
        this.attributes = null;
        this.children.removeAllElements();
        this.data = null;
        this.sink = null;
    }

    // Number of trailing 4-byte words that follow the tag's own fields
    private void applyNameFlags() {
        int flag = TourBuilder.flag;
        String name = new String(this.data);
        // When TourBuilder.flag is nonzero the first test is skipped, so only a matrix tag sets
        // headerSize.
        if(flag == 0) {
            // Bounds, style and flags records are followed by 16 words (64 bytes) that read skips;
            // matrix records by 4.
            if(name.equals(boundsTag) || name.equals(styleTag) || name.equals(flagsTag)) {
                this.headerSize = 16;
                return;
            }
        }

        if(name.equals(matrixTag)) {
            this.headerSize = 4;
        }
    }

    public TagNode getParent() {
        return this.parent;
    }

    /**
     * Also sets the child's parent so findAncestor can climb; a child added twice appears twice.
     */
    public synchronized void addChild(TagNode child) {
        this.children.addElement(child);
        child.parent = this;
    }

    public Enumeration getChildren() {
        return this.children.elements();
    }

    public void removeChild(TagNode child) {
        // Removes only the first occurrence and leaves the child's parent field unchanged.
        this.children.removeElement(child);
    }

    public Hashtable getAttributes() {
        // Returns the live table, not a copy; null after release.
        return this.attributes;
    }

    public static byte[] toBytes(int value) {
        // Little-endian: 0x01020304 becomes {4, 3, 2, 1}.
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(255 & value);
        bytes[1] = (byte)(255 & value >>> 8);
        bytes[2] = (byte)(255 & value >>> 16);
        bytes[3] = (byte)(255 & value >>> 24);
        return bytes;
    }

    public static int fromBytes(byte[] bytes) {
        // Masking the lower three bytes stops sign extension, so {0xFF, 0, 0, 0} gives 255, not
        // -1; the top byte keeps its sign, so {0, 0, 0, 0x80} is negative.
        return bytes[0] & 255 | bytes[1] << 8 & 0xff00 | bytes[2] << 16 & 0xff0000 | bytes[3] << 24;
    }

    public void read(InputStream stream) throws IOException {
        int flag = TourBuilder.flag;
        if(flag == 0) {
            // The stream is consumed in the exact order the tag's fields are laid out, so the sink
            // must already be set.
            if(this.data == null) {
                throw new NullPointerException(messages[0]);
            }
        }

        // A length given to the constructor is kept; otherwise the next word is read, and an empty
        // stream leaves length at -1 without counting bytes.
        int count = this.length;
        readLength: {
            if(flag == 0) {
                if(count != -1) {
                    break readLength;
                }

                count = readFully(stream, this.buffer);
            }

            if(count != 0) {
                this.length = fromBytes(this.buffer);
                this.sink.addBytesRead(4);
            }
        }

        // At most one reader runs per tag; an unknown tag reads no fields and only skips its
        // headerSize words.
        String name = new String(this.data);
        int start = name.equals(boundsTag) ? 1 : 0;
        if(flag == 0) {
            if(start != 0) {
                this.readBounds(stream);
            } else if(name.equals(styleTag)) {
                this.readStyle(stream);
            } else if(name.equals(matrixTag)) {
                this.readMatrix(stream);
            } else if(name.equals(flagsTag)) {
                this.readFlags(stream);
            } else if(name.equals(rectTag)) {
                this.readRect(stream);
            } else if(name.equals(dataTag)) {
                this.readBinaryData(stream);
            }

            // With flag 0 the skip starts at word 0, so bounds records skip all 16 trailing words.
            start = 0;
        }

        int index = start;

        // Each skipped word is counted as 4 bytes, so a bounds record reports 20 bytes of fields
        // plus 64 skipped.
        while(index < this.headerSize) {
            readFully(stream, this.buffer);
            this.sink.addBytesRead(4);
            ++index;
            if(flag != 0) {
                break;
            }
        }

    }

    /**
     * Climbs from this node itself through its parents until a name matches; with no match the
     * walk passes the root and throws NullPointerException on the null parent.
     */
    public TagNode findAncestor(String name) {
        int flag = TourBuilder.flag;
        TagNode node = this;

        while(!(new String(node.data)).equals(name)) {
            TagNode next = node.parent;
            if(flag != 0) {
                return next;
            }

            node = next;
        }

        return node;
    }

    private void readBounds(InputStream stream) throws IOException {
        int flag = TourBuilder.flag;
        // Reads five words in the order width, height, scale, flags, depth; a word the stream
        // cannot supply leaves its key unset.
        int value = readFully(stream, this.buffer);
        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(boundsWidthKey, new Integer(fromBytes(this.buffer)));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(boundsHeightKey, new Integer(fromBytes(this.buffer)));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(boundsScaleKey, new Integer(fromBytes(this.buffer)));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(boundsFlagsKey, new Integer(fromBytes(this.buffer)));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(boundsDepthKey, new Integer(fromBytes(this.buffer)));
            }

            value = (Integer)this.attributes.get(boundsWidthKey);
        }

        int width = value;
        // Unboxing needs every key present, so a truncated bounds record throws
        // NullPointerException here.
        int height = (Integer)this.attributes.get(boundsHeightKey);
        int depth = (Integer)this.attributes.get(boundsDepthKey);
        int scale = (Integer)this.attributes.get(boundsScaleKey);
        // Only size, depth and scale go to the builder; the flags word stays in the attributes.
        this.sink.handleNodeData(null, TourBuilder.VIEWPORT | TourBuilder.VIEWPORT_ATTRIBUTES, 0, 0, 0, 0, 0, width, height, depth, scale);
        // Five words of 4 bytes each.
        this.sink.addBytesRead(20);
    }

    private void readStyle(InputStream stream) throws IOException {
        int flag = TourBuilder.flag;
        int foreground = 0;
        int background = 0;
        int font = 0;
        // Reads foreground, background and font words; values the stream cannot supply stay 0 in
        // the call to the builder.
        int value = readFully(stream, this.buffer);
        if(flag == 0) {
            if(value != 0) {
                foreground = fromBytes(this.buffer);
                this.attributes.put(styleForegroundKey, new Integer(foreground));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                background = fromBytes(this.buffer);
                this.attributes.put(styleBackgroundKey, new Integer(background));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            // A missing font word still reports all 12 bytes and hands off with font 0.
            if(value == 0) {
                this.sink.handleNodeData(null, TourBuilder.ANGLES, 0, 0, foreground, background, font, 0, 0, 0, 0);
                this.sink.addBytesRead(12);
                return;
            }

            value = fromBytes(this.buffer);
        }

        font = value;
        this.attributes.put(styleFontKey, new Integer(font));
        this.sink.handleNodeData(null, TourBuilder.ANGLES, 0, 0, foreground, background, font, 0, 0, 0, 0);
        this.sink.addBytesRead(12);
    }

    private void readMatrix(InputStream stream) throws IOException {
        int flag = TourBuilder.flag;
        // Stores row, column, width, height and the matrix id that data records look up; five
        // words, 20 bytes.
        int value = readFully(stream, this.buffer);
        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(matrixRowKey, new Integer(fromBytes(this.buffer)));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(matrixColumnKey, new Integer(fromBytes(this.buffer)));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(matrixWidthKey, new Integer(fromBytes(this.buffer)));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(matrixHeightKey, new Integer(fromBytes(this.buffer)));
            }

            if(flag != 0) {
                this.sink.addBytesRead(20);
                return;
            }

            value = readFully(stream, this.buffer);
        }

        if(value != 0) {
            this.attributes.put(matrixIdKey, new Integer(fromBytes(this.buffer)));
        }

        this.sink.addBytesRead(20);
    }

    private void readFlags(InputStream stream) throws IOException {
        // One word; the 4 bytes are counted even when the stream ran dry.
        if(TourBuilder.flag == 0 && readFully(stream, this.buffer) != 0) {
            this.attributes.put(flagsValueKey, new Integer(fromBytes(this.buffer)));
        }

        this.sink.addBytesRead(4);
    }

    private void readRect(InputStream stream) throws IOException {
        int flag = TourBuilder.flag;
        // Reads x, y and size words, three words or 12 bytes, and only stores them; nothing is
        // sent to the builder.
        int value = readFully(stream, this.buffer);
        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(rectXKey, new Integer(fromBytes(this.buffer)));
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(rectYKey, new Integer(fromBytes(this.buffer)));
            }

            if(flag != 0) {
                this.sink.addBytesRead(12);
                return;
            }

            value = readFully(stream, this.buffer);
        }

        if(value != 0) {
            this.attributes.put(rectSizeKey, new Integer(fromBytes(this.buffer)));
        }

        this.sink.addBytesRead(12);
    }

    private void readBinaryData(InputStream stream) throws IOException {
        int flag = TourBuilder.flag;
        // id stays -1 unless the stream supplies the id word, which makes the record be dropped
        // below.
        int id = -1;
        int width = 0;
        int height = 0;
        // Layout: one discarded word, width, height, matrix id, payload length, four reserved
        // words, then the payload, nine header words in all.
        readFully(stream, this.buffer);
        int value = readFully(stream, this.buffer);
        if(flag == 0) {
            if(value != 0) {
                width = fromBytes(this.buffer);
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                height = fromBytes(this.buffer);
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                id = fromBytes(this.buffer);
            }

            value = readFully(stream, this.buffer);
        }

        if(flag == 0) {
            if(value != 0) {
                this.attributes.put(dataLengthKey, new Integer(fromBytes(this.buffer)));
            }

            value = 0;
        }

        // Skip four reserved words, then take the payload length
        int skipIndex = value;
        int dataLength;
        while(true) {
            if(skipIndex < 4) {
                dataLength = readFully(stream, this.buffer);
                if(flag != 0) {
                    break;
                }

                ++skipIndex;
                continue;
            }

            // The length must have been stored; a missing length word makes this unboxing throw.
            dataLength = (Integer)this.attributes.get(dataLengthKey);
            break;
        }

        // A negative length throws IOException; a short stream returns fewer bytes than asked.
        byte[] bytes = readPayload(stream, dataLength);
        int count = bytes.length;
        if(flag == 0) {
            // An empty payload is not stored under dataBytesKey.
            if(count != 0) {
                this.attributes.put(dataBytesKey, bytes);
            }

            // 36 header bytes plus the bytes actually received, so a 1000-byte payload counts
            // 1036.
            this.sink.addBytesRead(36 + bytes.length);
            count = -1;
        }

        // row and column stay -1 unless a matrix with the same id is found.
        int row = count;
        int column = -1;
        int index = 1;
        // Matrix nodes are looked up under the matrix tag plus 1 to getRangeCount; a number with
        // no entry makes the next line throw.
        while(index <= this.sink.getRangeCount()) {
            TagNode matrix = (TagNode)this.sink.nodeTable.get(matrixTag + Integer.toString(index));
            int matrixId = (Integer)matrix.getAttributes().get(matrixIdKey);
            if(flag != 0) {
                break;
            }

            // The first matching matrix wins; its row and column place the image.
            if(matrixId == id) {
                row = (Integer)matrix.getAttributes().get(matrixRowKey);
                column = (Integer)matrix.getAttributes().get(matrixColumnKey);
                break;
            }

            ++index;
        }

        int compared = id;
        if(flag == 0) {
            // Without an id the record is reported on standard output and nothing goes to the
            // builder.
            if(id == -1) {
                System.out.println(messages[1]);
                return;
            }

            // Matched records go out as IMAGE_WITH_RANGE with their row and column; unmatched ones
            // as plain IMAGE with both -1.
            if(row != -1) {
                this.sink.handleNodeData(bytes, TourBuilder.IMAGE_WITH_RANGE, row, column, 0, 0, 0, width, height, 0, 0);
                return;
            }

            compared = column;
        }

        if(compared == -1) {
            this.sink.handleNodeData(bytes, TourBuilder.IMAGE, row, column, 0, 0, 0, width, height, 0, 0);
            if(flag == 0) {
                return;
            }
        }

        this.sink.handleNodeData(bytes, TourBuilder.IMAGE_WITH_RANGE, row, column, 0, 0, 0, width, height, 0, 0);
    }

    /**
     * Fills bytes until full or end of stream and returns how many arrived, possibly fewer than
     * bytes.length, and 0 for a null stream or array; being static synchronized, it serialises
     * reads across all nodes.
     */
    public static synchronized int readFully(InputStream stream, byte[] bytes) throws IOException {
        int flag = TourBuilder.flag;
        int total = 0;

        while(stream != null && bytes != null) {
            if(flag != 0) {
                return total;
            }

            if(total >= bytes.length) {
                break;
            }

            int count = stream.read(bytes, total, bytes.length - total);
            if(count == -1) {
                break;
            }

            total += count;
        }

        return total;
    }

    public void setSink(TourBuilder sink) {
        // Must be called before read.
        this.sink = sink;
    }

    // Reads up to length bytes, growing the buffer only as data arrives
    private static byte[] readPayload(InputStream stream, int length) throws IOException {
        // Negative lengths are rejected before any allocation.
        if(length < 0) {
            throw new IOException("Invalid data length: " + length);
        }

        // Initial capacity is capped at 8192, so a large declared length costs memory only as
        // bytes arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        if(stream == null) {
            return out.toByteArray();
        }

        byte[] chunk = new byte[8192];
        int remaining = length;
        // Length 20000 reads at most 8192, 8192 and 3616 bytes; end of stream stops early and
        // returns what was read.
        while(remaining > 0) {
            int count = stream.read(chunk, 0, Math.min(chunk.length, remaining));
            if(count == -1) {
                break;
            }

            out.write(chunk, 0, count);
            remaining -= count;
        }

        return out.toByteArray();
    }

    // Single-character strings get an extra key applied to their only char
    private static char[] decryptChars(String text) {
        // The loop body runs once: any length other than 1 returns the array unchanged.
        char[] chars = text.toCharArray();
        int count;
        do {
            count = chars.length;
            if(count != 1) {
                return chars;
            }
        } while(count == 0);

        // Combined with decryptString's index-0 key of 112, a single character is XORed by 12 ^
        // 112 = 124 in total.
        chars[0] ^= 0xc;
        return chars;
    }

    private static String decryptString(char[] chars) {
        // XORs each character in place with a key chosen by index % 5 from 112, 97, 117, 4, 12, so
        // index 7 uses 117; the result is interned, so equal names share one instance.
        int index = 0;
        while(index < chars.length) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 12;
                    break;
            }

            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }

        return (new String(chars)).intern();
    }
}
