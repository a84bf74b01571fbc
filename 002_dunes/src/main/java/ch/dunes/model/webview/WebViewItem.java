package ch.dunes.model.webview;

import java.io.Serializable;

/**
 * A file of a web view, known by its path inside the web view.
 */
public abstract class WebViewItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String path;

    protected WebViewItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The item for a file of the web view; the kind of item follows the file extension.
     */
    public static WebViewItem create(String path, byte[] data) {
        // The extension is compared in lower case, so "Logo.PNG" is an image.
        String lower = path.toLowerCase();
        int dot = lower.lastIndexOf('.');
        // Only the part after the last dot counts: "a.tar.gz" has "gz"; a name without a dot has
        // none.
        String ext = dot < 0 ? "" : lower.substring(dot + 1);
        if (ext.equals("html") || ext.equals("htm")) {
            // HTML, XML and the listed text types are decoded as UTF-8; CSS and images keep their
            // bytes.
            return new WebViewItemHtmlContent(path, WebViewItemTextContent.decode(data));
        }
        if (ext.equals("css")) {
            return new WebViewItemCss(path, data);
        }
        if (ext.equals("xml")) {
            return new WebViewItemXmlContent(path, WebViewItemTextContent.decode(data));
        }
        if (ext.equals("png") || ext.equals("gif") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp") || ext.equals("ico")) {
            return new WebViewItemImage(path, data);
        }
        if (ext.equals("txt") || ext.equals("js") || ext.equals("page") || ext.equals("jwc") || ext.equals("properties")
                || ext.equals("application") || ext.equals("library") || ext.equals("script")) {
            return new WebViewItemTextContent(path, WebViewItemTextContent.decode(data));
        }
        // Any other extension, or none, keeps the raw bytes.
        return new WebViewItemBinary(path, data);
    }
}
