package ch.dunes.web.webview;

import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.webview.WebView;
import ch.dunes.vso.web.FactoryException;

import java.util.HashMap;
import java.util.Map;

/*
 * Interface for WebApplication class.
 */
public interface WebApplicationVisitor {

    /**
     * Each webview method takes the url folder as its key.
     */
    public VSOFactoryClient getFactory() throws FactoryException;

    public WebviewCached getWebViewCached(String wvFolder);
    
    public WebView getWebView(String wvFolder);
    
    /**
     * Returns null when no webview exists for the folder.
     */
    public HashMap<String, Object> getAttributes(String wvFolder);

    public Object getAttribute(String wvFolder, String attributeName);
    
    /**
     * Each folder gets its own partial cache map, created on first access.
     */
    public Map<String, PartialCacheContent> getParialCacheMap(String wvFolder);

    public void resetPartialMap(String wvFolder);
    
    public void resetAllPartialMap();
    
    public boolean hasAttribute(String wvFolder, String attributeName);

    public void resetAllWebViewsCached();
    /**
     * Remove the cached webview.
     * 
     * @param wvFolder
     *            URL name
     */
    public void resetWebViewCached(String wvFolder);
    /**
     * Fill object webviewCached with the webview defined by wvFolder. WV are retrieved from URL parameter wvFolder and stored in a hashmap so it can be easily used.
     * 
     * @param wvFolder
     *            URL name
     */
    public void fillWebviewCached(String wvFolder);
}
