package ch.dunes.model.webview;

/**
 * An HTML page or template of a web view.
 */
public class WebViewItemHtmlContent extends WebViewItem implements IWebViewItemStringContent {

    private static final long serialVersionUID = 1L;

    /**
     * Already decoded text; create() decodes .html and .htm files as UTF-8.
     */
    private final String htmlContent;

    public WebViewItemHtmlContent(String path, String htmlContent) {
        super(path);
        this.htmlContent = htmlContent;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    @Override
    public String getStringValue() {
        return htmlContent;
    }
}
