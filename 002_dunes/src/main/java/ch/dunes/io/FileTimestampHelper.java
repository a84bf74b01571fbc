package ch.dunes.io;

import java.io.File;

/**
 * Remembers the last modification time of a file, read again on refresh.
 */
public class FileTimestampHelper {

    private final File file;

    /**
     * Volatile so a refresh in one thread is seen by readers in other threads.
     */
    private volatile long lastModified;

    public FileTimestampHelper(File file) {
        this.file = file;
        refresh();
    }

    /**
     * Reads the modification time of the file again; 0 when the file does not exist.
     */
    public void refresh() {
        // A missing file and a time of 0 read the same.
        lastModified = file.exists() ? file.lastModified() : 0L;
    }

    public long getLastModified() {
        return lastModified;
    }
}
