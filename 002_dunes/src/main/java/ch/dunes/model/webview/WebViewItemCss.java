package ch.dunes.model.webview;

/**
 * A style sheet of a web view.
 */
public class WebViewItemCss extends WebViewItem implements IWebViewItemStringContent {

    private static final long serialVersionUID = 1L;

    private final byte[] css;

    public WebViewItemCss(String path, byte[] css) {
        super(path);
        this.css = css;
    }

    public byte[] getCss() {
        return css;
    }

    @Override
    public String getStringValue() {
        // Decoded as UTF-8 on each call; null bytes give an empty string.
        return WebViewItemTextContent.decode(css);
    }
}
