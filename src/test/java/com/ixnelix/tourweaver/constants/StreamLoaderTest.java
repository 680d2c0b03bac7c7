/*
 * Feeds in-memory streams to StreamLoader in zip, archive and raw modes and checks what its
 * listeners receive. Recorder logs each named entry as name:length and keeps the last bytes or
 * parser it was given.
 */
package com.ixnelix.tourweaver.constants;

import static org.junit.Assert.*;

import com.ixnelix.tourweaver.parse.MarkupParser;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

public class StreamLoaderTest {

	static class Recorder implements LoadListener {
		StringBuffer log = new StringBuffer();
		byte[] last;
		MarkupParser parser;

		public void onData(byte[] data, String name) {
			log.append(name).append(':').append(data.length).append(';');
			last = data;
		}

		public void onDone() {
			log.append("done");
		}

		public void onParsed(MarkupParser p) {
			parser = p;
		}

		public void onBytes(byte[] data) {
			last = data;
		}
	}

	static Recorder load(byte[] in, int mode) throws Exception {
		Recorder r = new Recorder();
		StreamLoader loader = new StreamLoader(new ByteArrayInputStream(in), mode);
		// The same listener is added twice; the expected log lists each entry once, so a repeated
		// listener is not called twice.
		loader.addListener(r);
		loader.addListener(r);
		loader.readAll();
		return r;
	}

	@Test
	public void zipHandsEachEntryOnceThenTheEnd() throws Exception {
		byte[] big = new byte[50000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 7);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// The directory entry must not be handed on, since the expected log starts with dir/a.txt.
		zip.putNextEntry(new ZipEntry("dir/"));
		ZipEntry stored = new ZipEntry("dir/a.txt");
		stored.setMethod(ZipEntry.STORED);
		// A stored entry needs its size and CRC set before writing, as ZipOutputStream requires.
		stored.setSize(3);
		CRC32 crc = new CRC32();
		crc.update("abc".getBytes());
		stored.setCrc(crc.getValue());
		zip.putNextEntry(stored);
		zip.write("abc".getBytes());
		zip.putNextEntry(new ZipEntry("big.bin")); // deflated: size unknown when read
		zip.write(big);
		zip.close();

		Recorder r = load(bytes.toByteArray(), StreamLoader.MODE_ZIP);
		assertEquals("dir/a.txt:3;big.bin:50000;done", r.log.toString());
		assertArrayEquals(big, r.last);
	}

	// a bad entry header ends the load with its error; the entry before is not handed on again
	@Test
	public void zipWithABadEntryHeader() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("a.txt"));
		zip.write("abc".getBytes());
		zip.putNextEntry(new ZipEntry("b.txt"));
		zip.write("def".getBytes());
		zip.close();
		byte[] in = bytes.toByteArray();
		// indexOf searches from 4 so it skips the first local header and finds b.txt's. The
		// general-purpose flag field follows the 4-byte signature and the 2-byte version, so
		// offset 6 holds it, and bit 0 marks encryption.
		in[new String(in, "ISO-8859-1").indexOf("PK\3\4", 4) + 6] |= 1; // b.txt flagged encrypted
		Recorder r = new Recorder();
		StreamLoader loader = new StreamLoader(new ByteArrayInputStream(in), StreamLoader.MODE_ZIP);
		loader.addListener(r);
		try {
			loader.readAll();
			fail();
		} catch (ZipException e) {
		}
		// a.txt was handed on once and no done was logged.
		assertEquals("a.txt:3;", r.log.toString());
	}

	@Test
	public void archiveAndRawModes() throws Exception {
		// Archive mode parses the bytes as markup and passes the parser on; raw mode passes the
		// bytes whole.
		Recorder r = load("<tour a=\"1\"></tour>".getBytes(), StreamLoader.MODE_ARCHIVE);
		assertEquals("tour", r.parser.getRootElement().getName());
		r = load("raw".getBytes(), StreamLoader.MODE_RAW);
		assertArrayEquals("raw".getBytes(), r.last);
	}
}
