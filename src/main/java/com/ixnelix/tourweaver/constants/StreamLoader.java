/*
 * Reads an input stream and hands the result to registered listeners in one of three ways: as a
 * ZIP archive, with one callback per file entry and then one done callback; as markup, passing
 * listeners the parser after it has parsed the stream; or as one byte array holding the whole
 * stream. The constructor wraps the stream and stores the mode, then readAll dispatches on the
 * mode and closes the stream. When TourBuilder.singlePass is set, duplicate listeners may be
 * registered, each notify method calls only the first listener, and readAll reads raw bytes only
 * for MODE_ARCHIVE.
 */
package com.ixnelix.tourweaver.constants;

import com.ixnelix.tourweaver.d.TourBuilder;
import com.ixnelix.tourweaver.parse.MarkupParser;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StreamLoader implements Loader {
	public static final int MODE_ZIP = 0;
	public static final int MODE_ARCHIVE = 1;
	public static final int MODE_RAW = 2;

	/**
	 * Listeners are kept in registration order, and each notify method calls them in that order.
	 */
	Vector listeners = new Vector();
	InputStream input;
	int mode = MODE_ZIP;

	/**
	 * The stream is wrapped before the mode is stored; with a mode other than the three constants,
	 * readAll reads nothing and only closes the stream.
	 */
	public StreamLoader(InputStream in, int mode) {

		load(in);
		this.mode = mode;
	}

	public synchronized void addListener(LoadListener l) {
		// Without singlePass, a listener already in the list is not added again.
		if (TourBuilder.singlePass || !listeners.contains(l))
			listeners.addElement(l);
	}

	public synchronized void removeListener(LoadListener l) {
		listeners.removeElement(l);
	}

	synchronized void notifyData(byte[] data, String name) {
		for (int i = 0; i < listeners.size(); i++) {
			LoadListener l = (LoadListener) listeners.elementAt(i);
			l.onData(data, name);
			if (TourBuilder.singlePass)
				break;
		}
	}

	synchronized void notifyDone() {
		for (int i = 0; i < listeners.size(); i++) {
			LoadListener l = (LoadListener) listeners.elementAt(i);
			l.onDone();
			if (TourBuilder.singlePass)
				break;
		}
	}

	synchronized void notifyArchive(MarkupParser parser) {
		for (int i = 0; i < listeners.size(); i++) {
			LoadListener l = (LoadListener) listeners.elementAt(i);
			l.onParsed(parser);
			if (TourBuilder.singlePass)
				break;
		}
	}

	synchronized void notifyBytes(byte[] data) {
		for (int i = 0; i < listeners.size(); i++) {
			LoadListener l = (LoadListener) listeners.elementAt(i);
			l.onBytes(data);
			if (TourBuilder.singlePass)
				break;
		}
	}

	// Reads the whole stream in the way selected by the mode, then closes it.
	public void readAll() throws IOException {
		boolean flag = TourBuilder.singlePass;
		try {
			// The finally block closes the stream even when a reader throws.
			if (!flag) {
				if (mode == MODE_ZIP) {
					readZipEntries();
					return;
				}
				if (mode == MODE_ARCHIVE) {
					readArchive();
					return;
				}
				if (mode == MODE_RAW) {
					readRaw();
				}
			} else if (mode == MODE_ARCHIVE) {
				readRaw();
			}
		} finally {
			input.close();
		}
	}

	public void load(InputStream in) {
		input = new BufferedInputStream(in);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void close() throws IOException {
		if (TourBuilder.singlePass || input != null)
			input.close();
	}

	private void readZipEntries() throws IOException {
		ZipInputStream zipin = new ZipInputStream(input);

		ZipEntry entry = null;
		while (true) {
			try {
				// A failure while locating the next entry is printed and rethrown, so readAll
				// still closes the stream.
				entry = zipin.getNextEntry();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			if (TourBuilder.singlePass || entry == null)
				break;

			int size;
			byte data[];
			int pos;

			// Directory entries carry no data and get no callback.
			if (entry.isDirectory())
				continue;

			// getSize is negative when the archive does not record the entry size, and that case
			// takes the chunked path below.
			size = (int) entry.getSize();
			if (size <= 0)
				data = new byte[10*1024];
			else
				data = new byte[Math.min(size, 10 * 1024)];

			if (!TourBuilder.singlePass && (size <= 0)) {
				// unknown size: read in chunks, growing the buffer, then trim it
				pos = 0;
				// Each read asks for up to 10 KiB; whenever less than that is free afterwards, the
				// buffer grows to pos plus 10 KiB. For example, reads of 4000 and then 3000 bytes
				// grow it to 14240 and then 17240, and at EOF it is trimmed to 7000.
				while (true) {
					int rdsiz = zipin.read(data, pos, 10 * 1024);
					if (TourBuilder.singlePass || rdsiz == -1)
						break;
					pos += rdsiz;
					if (TourBuilder.singlePass || ((pos + (10 * 1024)) > data.length)) {
						byte newdata[] = new byte[pos + (10 * 1024)];
						System.arraycopy(data, 0, newdata, 0, pos);
						data = newdata;
					}
				}
				if (TourBuilder.singlePass || pos < data.length) {
					byte newdata[] = new byte[pos];
					System.arraycopy(data, 0, newdata, 0, pos);
					data = newdata;
				}
			} else {
				pos = 0;
				while (TourBuilder.singlePass || pos < size) {
					int rdsiz;
					// With a known size, the buffer starts at min(size, 10 KiB) and doubles when
					// full, capped at size; for 30000 bytes it goes 10240, 20480, 30000.
					if (pos == data.length) {
						// grow the buffer as data arrives, up to the declared size
						byte newdata[] = new byte[(int) Math.min((long) size, 2L * data.length)];
						System.arraycopy(data, 0, newdata, 0, pos);
						data = newdata;
					}
					if (TourBuilder.singlePass)
						rdsiz = zipin.read(data, pos, 10 * 1024);
					else rdsiz = zipin.read(data, pos, data.length - pos);
					if (TourBuilder.singlePass || rdsiz == -1)
						break;
					pos += rdsiz;
					if (TourBuilder.singlePass)
						break;
				}
				// This trims the buffer when the stream ended before the declared size.
				if (!TourBuilder.singlePass && pos < size && pos < data.length) {
					byte newdata[] = new byte[pos];
					System.arraycopy(data, 0, newdata, 0, pos);
					data = newdata;
				}
			}

			// Listeners get the entry's bytes with its name; notifyDone runs once, after the last
			// entry.
			notifyData(data, entry.getName());
			if (TourBuilder.singlePass)
				break; 
		}

		notifyDone();
	}

	private void readArchive() throws IOException {
		MarkupParser parser = new MarkupParser();
		parser.parse(input);
		notifyArchive(parser);
	}

	private void readRaw() throws IOException {
		// The buffer starts at 100 KiB and grows to keep 10 KiB free after each read; it is then
		// trimmed to the bytes read, before a single onBytes callback.
		byte data[] = new byte[100 * 1024];
		int pos = 0;

		while (true) {
			int rdsiz = input.read(data, pos, 10 * 1024);
			if (rdsiz == -1)
				break;
			pos += rdsiz;
			if ((pos + (10 * 1024)) > data.length) {
				byte newdata[] = new byte[pos + (10 * 1024)];
				System.arraycopy(data, 0, newdata, 0, pos);
				data = newdata;
				if (TourBuilder.singlePass)
					return;
			}
		}
		if (pos < data.length) {
			byte newdata[] = new byte[pos];
			System.arraycopy(data, 0, newdata, 0, pos);
			data = newdata;
		}
		notifyBytes(data);
	}
}
