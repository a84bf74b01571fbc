package ch.dunes.model.webview;

/**
 * An XML file of a web view.
 */
public class WebViewItemXmlContent extends WebViewItem implements IWebViewItemStringContent {

    private static final long serialVersionUID = 1L;

    /**
     * Already decoded text; create() decodes .xml files as UTF-8.
     */
    private final String xmlContent;

    public WebViewItemXmlContent(String path, String xmlContent) {
        super(path);
        this.xmlContent = xmlContent;
    }

    /**
     * Returns the same XML text as getStringValue.
     */
    public String getHtmlContent() {
        return xmlContent;
    }

    @Override
    public String getStringValue() {
        return xmlContent;
    }
}
