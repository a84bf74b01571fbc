package ch.dunes.model.webview;

/**
 * Any other file of a web view, kept as bytes.
 */
public class WebViewItemBinary extends WebViewItem {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as given, not copied; callers share the array.
     */
    private final byte[] datas;

    public WebViewItemBinary(String path, byte[] datas) {
        super(path);
        this.datas = datas;
    }

    public byte[] getDatas() {
        return datas;
    }
}
