package ch.dunes.web.webview.engine;

import ch.dunes.model.webview.WebView;

/**
 * Access to webview items by path relative to a webview; implementations decide where the items
 * are stored.
 */
public interface IResourcesConnector
{
    /**
     * Verifies if an item exists.
     * @param itemPath     The item to find
     * @param webview      The webview
     * @return             TRUE if exists, FALSE otherwise
     */
    public boolean isItemExist(String itemPath, WebView webview);
    
    /**
     * Returns the template content from a given component name
     * @param componentName    The component name
     * @param webview          The webview
     * @return                 The template
     */

    public String getTapestryFileContent(String componentName,
            WebView webview);

    /**
     * Returns the default tapestry pagename for a webview object
     * @param webview The web page
     * @return  The default tapestry pagename
     */
    
    public String getDefaultPagename(WebView webview);

    /**
     * Returns the default tapestry pagename for a webview object
     * @param webview The web page
     * @param folderPath The relative folder path where to search
     * @return  The default tapestry pagename found in the given 
     * folder otherwise null
     */
    public String getDefaultPagename(WebView webview, String folderPath);

    /**
     * Returns the specified item within a webview
     * client.
     * @param itemPath    The item path
     * @param webview     The webview
     * @return            The item with its content and mime type
     */

    public WebviewItemForCache getWebviewContent(String itemPath, WebView webview);
    
    /**
     * Gets the version of the given content.
     * @param itemPath    The item path
     * @param webview     The webview
     * @return            The content version
     */
    
    public String getContentVersion(String itemPath, WebView webview);

}
