package com.ixnelix.tourweaver.constants;

import com.ixnelix.tourweaver.parse.MarkupParser;

/** Receives what a {@link Loader} reads: zip entries, the end, parsed markup or raw bytes. */
public interface LoadListener {
	public void onData(byte[] data, String name);
	public void onDone();
	public void onParsed(MarkupParser p);
	public void onBytes(byte[] data);
}
