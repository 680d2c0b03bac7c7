/*
 * Writes chunk streams of a 4-byte type, a 4-byte size from Node.intToBytes and a zeroed body, and
 * checks that TourBuilder walks them. The tests check that the byte count and tree shape come out
 * right, that a cut-short stream ends in EOFException, and that node records reach panorama
 * setters by alias.
 */
package com.ixnelix.tourweaver.d;

import static org.junit.Assert.*;

import com.ixnelix.tourweaver.TourDataStore;
import com.ixnelix.tourweaver.data.Panorama;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.Enumeration;
import org.junit.Test;

public class TourBuilderTest {

	static byte[] chunk(String type, int size, int body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes exactly 4 bytes of the type, so a shorter type string would throw.
		out.write(type.getBytes(), 0, 4);
		out.write(Node.intToBytes(size), 0, 4);
		out.write(new byte[body], 0, body);
		return out.toByteArray();
	}

	static byte[] stream() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream is 136 bytes: HEAD takes 8 + 12 = 20 bytes, IMGS takes 8, and DATA takes 8 +
		// 100 = 108.
		byte[][] parts = { chunk("HEAD", 12, 12), chunk("IMGS", 0, 0), chunk("DATA", 100, 100) };
		for (int i = 0; i < parts.length; i++) {
			out.write(parts[i], 0, parts[i].length);
		}
		return out.toByteArray();
	}

	// With the blank chunk IDs no chunk is typed: the walk reads each size and skips the body.
	@Test
	public void walksChunksCountingBytes() throws Exception {
		TourBuilder builder = new TourBuilder(new TourDataStore());
		byte[] in = stream();
		Node root = builder.read(new ByteArrayInputStream(in), "p");
		assertEquals(in.length, builder.getBytesRead());
		assertEquals(0, builder.getRangeCount());
		String types = "";
		for (Enumeration e = root.getChildren(); e.hasMoreElements();) {
			Node n = (Node) e.nextElement();
			assertSame(root, n.getParent());
			assertTrue(n.getAttributes().isEmpty());
			// data holds the chunk's type bytes and size its declared body length.
			types += new String(n.data) + n.size + ";";
		}
		assertEquals("HEAD12;IMGS0;DATA100;", types);
	}

	@Test(timeout = 5000)
	public void truncatedStreamEndsWithAnError() throws Exception {
		byte[] in = stream();
		// Cuts fall inside the first type (2), the first size (6), the DATA size field (32, since
		// DATA starts at 28), and the last body byte. The timeout catches a read that loops
		// instead of failing.
		int[] cuts = { 2, 6, 32, in.length - 1 };
		for (int i = 0; i < cuts.length; i++) {
			try {
				new TourBuilder(new TourDataStore()).read(new ByteArrayInputStream(in, 0, cuts[i]), "p");
				fail("cut at " + cuts[i]);
			} catch (EOFException e) {
			}
		}
	}

	// The records a node reports reach the panorama of the alias through the fitting setPano* call.
	@Test
	public void recordsReachThePanoramaByAlias() {
		final StringBuffer log = new StringBuffer();
		TourDataStore store = new TourDataStore();
		store.addPano(new Panorama("name", "p", null) {
			public void setOffset(int x, int y) { log.append("offset" + x + y); }
			public void setViewSize(int w, int h) { log.append("view" + w + h); }
			public void setValues(int a, int b, int c) { log.append("values" + a + b + c); }
			public void updateImage(byte[] d, int a, int b, int c, int e) { log.append("image" + a + b + c + e); }
			public void setBytes(byte[] d, int x, int y) { log.append("bytes" + x + y); }
		});
		TourBuilder b = new TourBuilder(store);
		// Sets the alias directly, so records go to the panorama whose alias is "p".
		b.alias = "p";
		b.handleNodeData(null, TourBuilder.VIEWPORT | TourBuilder.VIEWPORT_ATTRIBUTES, 0, 0, 0, 0, 0, 1, 2, 3, 4);
		b.handleNodeData(null, TourBuilder.ANGLES, 0, 0, 5, 6, 7, 0, 0, 0, 0);
		b.handleNodeData(new byte[1], TourBuilder.IMAGE_WITH_RANGE, 8, 9, 0, 0, 0, 1, 2, 0, 0);
		b.handleNodeData(new byte[1], TourBuilder.IMAGE, -1, -1, 0, 0, 0, 3, 4, 0, 0);
		// Traced through the log: the viewport flags with 1,2,3,4 give offset 1,2 and view 3,4;
		// ANGLES gives values 5,6,7; IMAGE_WITH_RANGE reaches updateImage with 8, 9, 1 and 2;
		// IMAGE reaches setBytes with 3 and 4.
		assertEquals("offset12view34values567image8912bytes34", log.toString());
	}
}
