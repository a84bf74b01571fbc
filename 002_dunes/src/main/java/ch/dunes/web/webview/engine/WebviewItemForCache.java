package ch.dunes.web.webview.engine;

import java.io.Serializable;

/**
 * A file of a web view as kept in the resource cache: its bytes, MIME type and path.
 */
public class WebviewItemForCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] content;

    private final String mimeType;

    private final String path;

    /**
     * The content array is stored and returned as given, without a copy, so callers must not
     * change it after handing it over.
     */
    public WebviewItemForCache(byte[] content, String mimeType, String path) {
        this.content = content;
        this.mimeType = mimeType;
        this.path = path;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }
}
