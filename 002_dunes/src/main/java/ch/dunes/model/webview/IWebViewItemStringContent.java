package ch.dunes.model.webview;

/**
 * A web view item whose content is text.
 */
public interface IWebViewItemStringContent {

    /**
     * The content as text; CSS items decode their bytes again on each call.
     */
    String getStringValue();
}
