package ch.dunes.model.webview;

import java.nio.charset.Charset;

/**
 * A text file of a web view (script, page specification, properties...).
 */
public class WebViewItemTextContent extends WebViewItem implements IWebViewItemStringContent {

    private static final long serialVersionUID = 1L;

    /**
     * Shared in the package: create() and WebViewItemCss decode with it.
     */
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final String text;

    public WebViewItemTextContent(String path, String text) {
        super(path);
        this.text = text;
    }

    /**
     * Null gives an empty string; malformed UTF-8 sequences become replacement characters.
     */
    static String decode(byte[] data) {
        return data == null ? "" : new String(data, UTF8);
    }

    /**
     * Returns the same text as getStringValue.
     */
    public String getHtmlContent() {
        return text;
    }

    @Override
    public String getStringValue() {
        return text;
    }
}
