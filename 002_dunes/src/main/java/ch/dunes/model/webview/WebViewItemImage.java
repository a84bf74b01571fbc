package ch.dunes.model.webview;

/**
 * An image of a web view.
 */
public class WebViewItemImage extends WebViewItem {

    private static final long serialVersionUID = 1L;

    /**
     * A public field read directly; this class has no getter.
     */
    public final byte[] imageData;

    public WebViewItemImage(String path, byte[] imageData) {
        super(path);
        this.imageData = imageData;
    }
}
