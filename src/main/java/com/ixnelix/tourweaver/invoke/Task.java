package com.ixnelix.tourweaver.invoke;

/** A piece of work queued on the PlayController and run on its frame thread. */
public interface Task {
    public void run();
}
