package ch.dunes.web.webview;

import java.io.Serializable;

/**
 * A rendered part of a web view page kept in the partial cache of its web view, with the time it
 * was rendered.
 */
public class PartialCacheContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String content;

    private final long creationTime;

    public PartialCacheContent(String content) {
        this.content = content;
        // Set once at construction; age is measured from this wall-clock time.
        this.creationTime = System.currentTimeMillis();
    }

    public String getContent() {
        return content;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * True when the content is older than the given number of milliseconds.
     */
    public boolean isOlderThan(long ageMillis) {
        // Strictly older: an age equal to ageMillis still counts as fresh. A clock set back makes
        // content look younger.
        return System.currentTimeMillis() - creationTime > ageMillis;
    }
}
