/*
 * Stream reader contract: load takes an InputStream, readAll reads it, listeners receive results,
 * close releases it.
 */
package com.ixnelix.tourweaver.constants;

import java.io.IOException;
import java.io.InputStream;

public interface Loader {
	public void close() throws IOException;
	public void readAll() throws IOException;
	public void load(InputStream is);
	public void addListener(LoadListener listener);
	public void removeListener(LoadListener listener);
}
