/*
 * Reader contract taking an InputStream through read, with begin and finish that may throw
 * IOException, and LoadListener registration.
 */
package com.ixnelix.tourweaver.d;

import com.ixnelix.tourweaver.constants.LoadListener;

import java.io.IOException;
import java.io.InputStream;

public interface Loader {
    public void read(InputStream in);
    
    public void begin() throws IOException;
    public void finish() throws IOException;

    public void addListener(LoadListener l);
    public void removeListener(LoadListener l);
}
