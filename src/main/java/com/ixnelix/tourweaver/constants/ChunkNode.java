/*
 * Holds one node of a tree of tagged binary chunks and reads that chunk's body from a stream. Each
 * node is identified by a four-byte tag kept in data. The constructor matches the tag against
 * static tag strings to set headerSize. read then takes an optional length word, hands off to a
 * tag-specific reader that stores little-endian 32-bit fields in attributes, and finally reads
 * headerSize more four-byte words. The readers report byte counts and decoded values to the
 * TourBuilder given by setBuilder, so setBuilder must come before read; image chunks also look up
 * earlier range chunks through the builder's nodeTable.
 */
package com.ixnelix.tourweaver.constants;

import com.ixnelix.tourweaver.d.TourBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ChunkNode {
	// Hashtable containing this Chunk's attributes
	Hashtable attributes = new Hashtable();

	// Chunk's data
	byte[] data;

	// children of this chunk
	Vector children = new Vector();
	/**
	 * Set by addChild and cleared by release; stays null for a root node.
	 */
	ChunkNode parent = null;

	// encoded messages used by read and readImageData
	private static String[] messages = new String[] { buildString(ChunkNode.xorChars("")),
			buildString(ChunkNode.xorChars("")) };

	/**
	 * The static block at the end of the class replaces every one of these values. Names ending in
	 * Tag are compared with a chunk's tag, and the rest serve as keys into attributes.
	 */
	static String keyA = "";
	static String keyB = "";
	static String keyC = "";
	static String viewportTag = "";
	static String keyE = "";
	static String keyF = "";
	static String keyG = "";
	static String keyH = "";
	static String keyI = "";
	static String keyJ = "";
	static String anglesTag = "";
	static String keyL = "";
	static String keyM = "";
	static String keyN = "";
	static String keyO = "";
	static String rangeTag = "";
	static String keyQ = "";
	static String keyR = "";
	static String keyS = "";
	static String keyT = "";
	static String keyU = "";
	static String keyV = "";
	static String flagTag = "";
	static String keyX = "";
	static String sizeTag = "";
	static String keyZ = "";
	static String keyA2 = "";
	static String keyB2 = "";
	static String keyC2 = "";
	static String imageTag = "";
	static String keyE2 = "";
	static String keyF2 = "";
	static String keyG2 = "";
	static String keyH2 = "";
	static String keyI2 = "";
	static String keyJ2 = "";

	/**
	 * Every four-byte read lands here and overwrites the last one, so each value is turned into an
	 * int with bytesToInt before the next read.
	 */
	private byte[] scratch = new byte[4];

	// the builder
	TourBuilder builder;

	public ChunkNode(byte[] data) {
		// A length of -1 tells read to take the chunk length from the stream first.
		this(-1, data);
	}

	public ChunkNode(String chunkName) {
		// Only the low byte of each of the first four characters is kept; a name shorter than four
		// characters throws StringIndexOutOfBoundsException.
		this((new byte[] { (byte) chunkName.charAt(0), (byte) chunkName.charAt(1), (byte) chunkName.charAt(2),
				(byte) chunkName.charAt(3) }));
	}

	public ChunkNode(int length, byte[] data) {
		this.length = length;
		this.data = data;

		// determine how many extra 4-byte header
		// fields this tag has
		parseTag();
	}

	/**
	 * Releases children first, depth first, then clears this node; afterwards attributes is null,
	 * so reading into or querying this node fails.
	 */
	public void release() {
		Enumeration childEnum = children.elements();
		while (childEnum.hasMoreElements()) {
			ChunkNode child = (ChunkNode) childEnum.nextElement();
			child.release();
		}

		parent = null;
		attributes = null;
		children.removeAllElements();
		data = null;
		builder = null;
	}

	/**
	 * Some chunks have extra data in their header, so we parse those here.
	 */
	private void parseTag() {
		// The tag bytes are decoded with the platform default charset.
		String tag = new String(data);
		// Three tags get 16 trailing words, the range tag gets 4, and every other tag keeps 0.
		if (tag.equals(viewportTag) || tag.equals(anglesTag) || tag.equals(flagTag)) {
			headerSize = 16;
		} else if (tag.equals(rangeTag)) {
			headerSize = 4;
		}
	}

	public ChunkNode getParent() {
		return parent;
	}

	public synchronized void addChild(ChunkNode child) {
		children.addElement(child);
		// The child is not taken out of any earlier parent's list; parent just points to the
		// latest one.
		child.parent = this;
	}

	public Enumeration getChildren() {
		return children.elements();
	}

	public void removeChild(ChunkNode child) {
		// The removed child's parent field is left unchanged.
		children.removeElement(child);
	}

	public Hashtable getAttributes() {
		return attributes;
	}

	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		// Least significant byte first, e.g. 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
		bytes[0] = (byte) (0xff & value);
		bytes[1] = (byte) (0xff & (value >>> 8));
		bytes[2] = (byte) (0xff & (value >>> 16));
		bytes[3] = (byte) (0xff & (value >>> 24));
		return bytes;
	}

	public static int bytesToInt(byte[] bytes) {
		// The masks undo sign extension: (byte) 0xFF widens to -1, and masking keeps only
		// 0x000000FF, so {0xFF, 0, 0, 0} gives 255 rather than -1.
		int value = (0x000000ff & (bytes[0])) | (0x0000ff00 & (bytes[1] << 8)) | (0x00ff0000 & (bytes[2] << 16))
				| (0xff000000 & (bytes[3] << 24));

		return value;
	}

	/**
	 * -1 means the length has not been read yet; read consumes a length word only in that state.
	 */
	int length = -1;
	/**
	 * Count of extra four-byte words read after the tag-specific body.
	 */
	int headerSize = 0;

	public void read(InputStream in) throws IOException {
		if (data == null)
			throw new NullPointerException(ChunkNode.messages[0]);
		int bytesRead;
		// If the stream is already empty, length stays -1 and no bytes are counted.
		if (length == -1) {
			bytesRead = readFully(in, scratch);
			if (bytesRead != 0) {
				length = bytesToInt(scratch);
				builder.addBytesRead(4);
			}
		}
		// At most one reader runs; an unknown tag reads only the trailing words.
		String tag = new String(data);
		if (tag.equals(viewportTag)) {
			readViewport(in);
		} else if (tag.equals(anglesTag)) {
			readAngles(in);
		} else if (tag.equals(rangeTag)) {
			readRange(in);
		} else if (tag.equals(flagTag)) {
			readFlag(in);
		} else if (tag.equals(sizeTag)) {
			readSize(in);
		} else if (tag.equals(imageTag)) {
			readImageData(in);
		}
		// Each pass counts 4 bytes, however many actually arrived.
		for (int i = 0; i < headerSize; i++) {
			bytesRead = readFully(in, scratch);
			builder.addBytesRead(4);
		}
	}

	public ChunkNode findAncestor(String name) {
		// Checks this node itself first and then each parent upward; a name that never matches
		// walks past the root and dereferences null.
		ChunkNode node = this;
		while ((new String(node.data).equals(name) == false)) {
			node = node.parent;
		}
		return node;
	}

	private void readViewport(InputStream in) throws IOException {
		// Five words go to keyH, keyI, keyF, keyG and keyE, in that order; a word that is missing
		// leaves its key unset.
		int bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyH, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyI, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyF, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyG, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyE, new Integer(bytesToInt(scratch)));
		}
		// Unboxing needs these keys to be present, either from this read or from an earlier one.
		int x = (Integer) attributes.get(keyH);
		int y = (Integer) attributes.get(keyI);
		int width = (Integer) attributes.get(keyE);
		int height = (Integer) attributes.get(keyF);

		// Only the last four arguments carry values, the viewport position and size.
		builder.handleNodeData(null, TourBuilder.VIEWPORT | TourBuilder.VIEWPORT_ATTRIBUTES, 0, 0, 0, 0, 0, x, y, width, height);
		builder.addBytesRead(20);
	}

	private void readAngles(InputStream in) throws IOException {
		int bytesRead;

		// If the third word is missing, the builder is still told, with angleZ left at 0 and keyO
		// not stored.
		int angleL = 0;
		int angleP = 0;
		int angleZ = 0;
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			angleL = bytesToInt(scratch);
			attributes.put(keyL, new Integer(angleL));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			angleP = bytesToInt(scratch);
			attributes.put(keyN, new Integer(angleP));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead == 0) {
			builder.handleNodeData(null, TourBuilder.ANGLES, 0, 0, angleL, angleP, angleZ, 0, 0, 0, 0);
			builder.addBytesRead(12);
			return;
		}

		angleZ = bytesToInt(scratch);
		attributes.put(keyO, new Integer(angleZ));

		builder.handleNodeData(null, TourBuilder.ANGLES, 0, 0, angleL, angleP, angleZ, 0, 0, 0, 0);
		builder.addBytesRead(12);
	}

	private void readRange(InputStream in) throws IOException {
		// The five words are stored under keyQ, keyR, keyS, keyT and keyU; readImageData later
		// reads keyQ, keyR and keyU from these nodes through the builder's nodeTable.
		int bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyQ, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyR, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyS, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyT, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyU, new Integer(bytesToInt(scratch)));
		}
		builder.addBytesRead(20);
	}

	private void readFlag(InputStream in) throws IOException {
		int bytesRead;
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyX, new Integer(bytesToInt(scratch)));
		}
		builder.addBytesRead(4);
	}

	private void readSize(InputStream in) throws IOException {
		int bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyZ, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyA2, new Integer(bytesToInt(scratch)));
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyB2, new Integer(bytesToInt(scratch)));
		}
		builder.addBytesRead(12);
	}

	private void readImageData(InputStream in) throws IOException {
		// Layout: one skipped word, angleL, angleP, angleZ, the image byte count under keyH2, four
		// skipped words, then the image bytes. That is 9 words, which gives the 36 in
		// addBytesRead.
		int bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {

		}
		// didn't need the data but we'll get it anyway.
		bytesRead = readFully(in, scratch);
		int angleL = 0;
		int angleP = 0;
		// -1 marks an angle word that never arrived.
		int angleZ = -1;

		if (bytesRead != 0) {
			angleL = bytesToInt(scratch);
		}

		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			angleP = bytesToInt(scratch);
		}

		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			angleZ = bytesToInt(scratch);
		}
		bytesRead = readFully(in, scratch);
		if (bytesRead != 0) {
			attributes.put(keyH2, new Integer(bytesToInt(scratch)));
		}

		for (int i = 0; i < 4; i++) {
			bytesRead = readFully(in, scratch);
		}
		// keyH2 must be set; a negative count makes readBlock throw IOException.
		int count = (Integer) attributes.get(keyH2);
		byte[] imageData = readBlock(in, count);
		int id = -1;
		int trans = -1;
		bytesRead = imageData.length;
		if (bytesRead != 0) {
			attributes.put(keyI2, imageData);
		}
		builder.addBytesRead(36 + imageData.length);

		// Range nodes are keyed rangeTag plus 1 to getRangeCount. Say there are 3 ranges and
		// angleZ is 7: if the node keyed rangeTag + "2" has keyU 7, its keyQ and keyR become id
		// and trans, and the loop stops.
		for (int i = 1; i <= builder.getRangeCount(); i++) {
			ChunkNode range = (ChunkNode) builder.nodeTable.get(rangeTag + Integer.toString(i));
			int rangeAngle = (Integer) range.getAttributes().get(keyU);
			if (rangeAngle == angleZ) {
				id = (Integer) range.getAttributes().get(keyQ);
				trans = (Integer) range.getAttributes().get(keyR);
				break;
			}
		}

		// The image bytes have already been counted, but the builder gets no image data.
		if (angleZ == -1) {
			System.out.println(messages[1]);
			return;
		}

		// id and trans are set together, so the final call is reached only when a matching range
		// stored -1 under keyQ but another value under keyR.
		if (id != -1) {
			builder.handleNodeData(imageData, TourBuilder.IMAGE_WITH_RANGE, id, trans, 0, 0, 0, angleL, angleP, 0, 0);
			return;
		}
		if (trans == -1) {
			builder.handleNodeData(imageData, TourBuilder.IMAGE, id, trans, 0, 0, 0, angleL, angleP, 0, 0);
			return;
		}
		builder.handleNodeData(imageData, TourBuilder.IMAGE_WITH_RANGE, id, trans, 0, 0, 0, angleL, angleP, 0, 0);
	}

	/**
	 * Static and synchronized, so calls from every instance share the class lock. It loops until b
	 * is full or the stream ends and returns the bytes read, from 0 to b.length; a null stream or
	 * buffer returns 0.
	 */
	public static synchronized int readFully(InputStream in, byte[] b) throws IOException {
		int ntotal = 0;
		while ((in != null) && (b != null) && ntotal < b.length) {
			int nread = in.read(b, ntotal, b.length - ntotal);
			if (nread == -1) {
				break;
			}
			ntotal = ntotal + nread;
		}
		return ntotal;
	}

	public void setBuilder(TourBuilder builder) {
		// Must be called before read, since every reader reports to this builder.
		this.builder = builder;
	}

	// reads up to count bytes, growing the result only as data actually arrives
	private static byte[] readBlock(InputStream in, int count) throws IOException {
		if (count < 0)
			throw new IOException();
		// The buffer is capped so a large count does not allocate all at once; count 20000 is read
		// in chunks of at most 8192, 8192 and 3616. The result is shorter than count if the stream
		// ends first.
		int bufSize = Math.min(count, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(bufSize);
		byte[] buf = new byte[bufSize];
		int remaining = count;
		while ((in != null) && remaining > 0) {
			int nread = in.read(buf, 0, Math.min(buf.length, remaining));
			if (nread == -1) {
				break;
			}
			out.write(buf, 0, nread);
			remaining -= nread;
		}
		return out.toByteArray();
	}

	// Decoding of the obfuscated string constants
	private static char[] xorChars(String s) {
		// Only a one-character string is changed, its character XORed with 15; any other length
		// comes back unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ (byte) 15);
		}
		return chars;
	}

	/**
	 * Each character is XORed with one of five key values picked by its position modulo 5, and the
	 * result is interned.
	 */
	private static String buildString(char[] chars) {
		int i = 0;
		while (i < chars.length) {
			chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 'e' : ((i % 5 == 1) ? '>' : ((i % 5 == 2) ? '_'
					: ((i % 5 == 3) ? 'l' : (byte) 15)))));
			i++;
		}
		return new String(chars).intern();
	}

	static {
		// Runs once when the class loads, after the field initializers above, so every tag is
		// ready before the first constructor calls parseTag. keyQ and keyR are assigned directly
		// rather than through buildString.
		keyA = buildString(ChunkNode.xorChars(""));
		keyB = buildString(ChunkNode.xorChars(""));
		keyC = buildString(ChunkNode.xorChars(""));
		viewportTag = buildString(ChunkNode.xorChars(""));
		keyE = buildString(ChunkNode.xorChars(""));
		keyF = buildString(ChunkNode.xorChars(""));
		keyG = buildString(ChunkNode.xorChars(""));
		keyH = buildString(ChunkNode.xorChars(""));
		keyI = buildString(ChunkNode.xorChars(""));
		keyJ = buildString(ChunkNode.xorChars(""));
		anglesTag = buildString(ChunkNode.xorChars(""));
		keyL = buildString(ChunkNode.xorChars(""));
		keyM = buildString(ChunkNode.xorChars(""));
		keyN = buildString(ChunkNode.xorChars(""));
		keyO = buildString(ChunkNode.xorChars(""));
		rangeTag = buildString(ChunkNode.xorChars(""));
		keyQ = "";
		keyR = "";
		keyS = buildString(ChunkNode.xorChars(""));
		keyT = buildString(ChunkNode.xorChars(""));
		keyU = buildString(ChunkNode.xorChars(""));
		keyV = buildString(ChunkNode.xorChars(""));
		flagTag = buildString(ChunkNode.xorChars(""));
		keyX = buildString(ChunkNode.xorChars(""));
		sizeTag = buildString(ChunkNode.xorChars(""));
		keyZ = buildString(ChunkNode.xorChars(""));
		keyA2 = buildString(ChunkNode.xorChars(""));
		keyB2 = buildString(ChunkNode.xorChars(""));
		keyC2 = buildString(ChunkNode.xorChars(""));
		imageTag = buildString(ChunkNode.xorChars(""));
		keyE2 = buildString(ChunkNode.xorChars(""));
		keyF2 = buildString(ChunkNode.xorChars(""));
		keyG2 = buildString(ChunkNode.xorChars(""));
		keyH2 = buildString(ChunkNode.xorChars(""));
		keyI2 = buildString(ChunkNode.xorChars(""));
		keyJ2 = buildString(ChunkNode.xorChars(""));
	}
}
