/*
 * Loads a resource on its own thread and passes each of its entries to the registered controllers.
 * load stores the name and starts a thread whose run opens a URL connection, wraps its stream to
 * count bytes, and feeds it to a StreamLoader in zip mode with this object as listener. Each entry
 * arrives in onData, which sorts it into image, markup or raw data and tells every controller; raw
 * data is also read into the model's data store when a PlayerModel is registered. onDone reports
 * ready or error, and controllers added after load miss the events already sent.
 */
package com.ixnelix.tourweaver.d;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Vector;

import javax.imageio.ImageIO;

import com.ixnelix.tourweaver.CommunicationAction;
import com.ixnelix.tourweaver.PlayerEvent;
import com.ixnelix.tourweaver.PlayerModel;
import com.ixnelix.tourweaver.ResourceManager;
import com.ixnelix.tourweaver.constants.LoadListener;
import com.ixnelix.tourweaver.constants.StreamLoader;
import com.ixnelix.tourweaver.parse.Element;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.parse.MarkupParser;
import com.ixnelix.tourweaver.parse.TourUtils;

/**
 * Loads a tour package (a zip) on its own thread and hands its markup, images
 * and other entries, the progress and the end to every controller.
 */
public class ResourceLoader implements ResourceManager, LoadListener, Runnable {

	/**
	 * Controllers in the order setController added them; every state change and every entry goes
	 * to each one.
	 */
	Vector controllers = new Vector();
	PlayerModel model;
	Thread thread;
	String resource;
	InputStream input;
	/**
	 * The content length from the connection; it is -1 or 0 when unknown, and progress is then not
	 * reported.
	 */
	int total;
	int read;
	int entries;

	public void load(String res) {
		resource = res;
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		notifyState(STATE_LOADING, 0);
		try {
			URLConnection connection = TourUtils.toUrl(resource).openConnection();
			total = connection.getContentLength();
			// Adds every positive count read through this stream to read, so onData can turn it
			// into a percentage of total.
			input = new FilterInputStream(connection.getInputStream()) {
				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.read(b, off, len);
					if (n > 0)
						read += n;
					return n;
				}
			};
			StreamLoader loader = new StreamLoader(input, StreamLoader.MODE_ZIP);
			loader.addListener(this);
			loader.readAll();
		} catch (Exception e) {
			// Any failure while opening or reading is logged and reported as STATE_ERROR with 0
			// percent.
			Log.error(this, String.valueOf(e));
			notifyState(STATE_ERROR, 0);
		}
	}

	private void notifyState(int state, int percent) {
		for (int i = 0; i < controllers.size(); i++)
			((PlayerEvent) controllers.elementAt(i)).stateChanged(state, percent);
	}

	public void onData(byte[] data, String name) {
		entries++;
		Image image = null;
		Element root = null;
		int first = 0;
		// Skips leading whitespace bytes, so markup preceded by blanks is still spotted by its
		// '<'; for example, for "  <tour>" first ends at 2.
		while (first < data.length && Character.isWhitespace((char) data[first]))
			first++;
		try {
			// ImageIO.read returns null for bytes it cannot decode, and only then is markup tried.
			image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null && first < data.length && data[first] == '<') {
				MarkupParser parser = new MarkupParser();
				parser.parse(new ByteArrayInputStream(data));
				root = parser.getRootElement();
			}
		} catch (IOException e) {
			Log.warn(this, String.valueOf(e));
		}
		// An entry reaches a controller as exactly one of image, markup or raw data, in that order
		// of precedence.
		for (int i = 0; i < controllers.size(); i++) {
			PlayerEvent controller = (PlayerEvent) controllers.elementAt(i);
			if (image != null)
				controller.imageLoaded(image, name);
			else if (root != null)
				controller.markupLoaded(root);
			else
				controller.dataLoaded(data, name);
		}
		if (image == null && root == null && model != null)
			readChunks(data, name);
		// Capped at 99 so that 100 comes only from onDone; reading 512 of 1024 bytes gives 50, and
		// the long product avoids int overflow on large streams.
		if (total > 0)
			notifyState(STATE_LOADING, Math.min(99, (int) (read * 100L / total)));
	}

	// Reads an entry that is neither an image nor markup as a chunk stream
	// into the model's data store, the entry name being its alias.
	private void readChunks(byte[] data, String name) {
		try {
			new TourBuilder(model.getDataStore()).read(new ByteArrayInputStream(data), name);
		} catch (IOException e) {
			Log.warn(this, String.valueOf(e));
		}
	}

	public void onDone() {
		// A stream that yielded no entries is an error, and the resource name is logged.
		if (entries == 0) {
			Log.error(this, resource);
			notifyState(STATE_ERROR, 0);
			return;
		}
		notifyState(STATE_READY, 100);
	}

	public void onParsed(MarkupParser p) {
	}

	public void onBytes(byte[] data) {
	}

	public void unload(String filename) {
	}

	public void putValue(Object key, int index) {
	}

	public void removeValue(Object key, int index) {
	}

	public void dispatchAction(CommunicationAction ca) {
	}

	/**
	 * A PlayerModel controller also becomes the model; a later one replaces an earlier one.
	 */
	public void setController(PlayerEvent controller) {
		controllers.addElement(controller);
		if (controller instanceof PlayerModel)
			model = (PlayerModel) controller;
	}

	public void start() {
	}

	/**
	 * Closes the shared input, then waits at most 2000 ms for the loader thread; errors here are
	 * only logged.
	 */
	public void stop() {
		Thread t = thread;
		if (t == null)
			return;
		try {
			if (input != null)
				input.close();
			t.join(2000);
		} catch (Exception e) {
			Log.warn(this, String.valueOf(e));
		}
	}
}
