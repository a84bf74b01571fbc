/*
 * Holds the per-folder webview cache and the partial-cache maps, and leaves the factory and cache
 * filling to the subclass. Every read calls fillWebviewCached first, so a folder is loaded on
 * demand before the map is consulted. Resets drop entries so the next read reloads them.
 */
package ch.dunes.web.webview;

import ch.dunes.model.webview.WebView;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for WebApplication class.
 *
 */
public abstract class WebApplicationVisitorImpl implements WebApplicationVisitor {

    public static final Logger log = LoggerFactory.getLogger(WebApplicationVisitorImpl.class);
    
    /**
     * Null until the subclass's fillWebviewCached creates it, and set back to null by
     * resetAllWebViewsCached.
     */
    protected Map<String, WebviewCached> webviews;

    /**
     * One inner map per folder, each created empty on its first request.
     */
    private Map<String, Map<String, PartialCacheContent>> partialCacheMap = new Hashtable<String, Map<String,PartialCacheContent>>();

    @Override
    public void resetAllWebViewsCached() {
        if (webviews != null) {
            webviews.clear();
            webviews = null;
        }
    }

    @Override
    public Map<String, PartialCacheContent> getParialCacheMap(String wvFolder) {
        // Creating the entry here means that reading or resetting an unknown folder leaves an
        // empty map registered for it.
        if(partialCacheMap.containsKey(wvFolder)==false)
        {
            partialCacheMap.put(wvFolder, new Hashtable<String, PartialCacheContent>());
        }
        return partialCacheMap.get(wvFolder);
    }

    @Override
    public void resetPartialMap(String wvFolder) {
        getParialCacheMap(wvFolder).clear();
    }
    
    @Override
    public void resetAllPartialMap() {
        // Inner maps are cleared before the outer map, so a caller still holding an inner map sees
        // it empty.
        for(String key : partialCacheMap.keySet()){
            getParialCacheMap(key).clear();
        }
        partialCacheMap.clear();
    }

    /**
     * Remove the cached webview.
     * 
     * @param wvFolder
     *            URL name
     */
    @Override
    public void resetWebViewCached(String wvFolder) {
        if (webviews == null) {
            return;
        }

        // Illegal names are only logged, and the cache stays untouched.
        if (WebviewConstants.isIllegalWebviewName(wvFolder)) {
            WebApplicationVisitorImpl.log.warn("cannot reset a webview with a illegal name: " + wvFolder);
            return;
        }

        if (webviews.containsKey(wvFolder)) {
            webviews.remove(wvFolder);
        }
    }

    @Override
    public WebviewCached getWebViewCached(String wvFolder) {
        fillWebviewCached(wvFolder);
        // After filling, a missing key means no webview exists for the folder, so null is
        // returned.
        if (!webviews.containsKey(wvFolder)) {
            return null;
        }
        return webviews.get(wvFolder);
    }

    @Override
    public WebView getWebView(String wvFolder) {
        fillWebviewCached(wvFolder);
        if (!webviews.containsKey(wvFolder)) {
            return null;
        }
        return webviews.get(wvFolder).getWebView();
    }

    @Override
    public HashMap<String, Object> getAttributes(String wvFolder) {
        fillWebviewCached(wvFolder);
        // A folder without a webview gives null here, and false from hasAttribute.
        if (webviews.get(wvFolder) == null) {
            return null;
        }
        return webviews.get(wvFolder).getAttributes();
    }

    @Override
    public Object getAttribute(String wvFolder, String attributeName) {
        fillWebviewCached(wvFolder);
        if (webviews.get(wvFolder) == null) {
            return null;
        }
        return webviews.get(wvFolder).getAttribute(attributeName);
    }

    @Override
    public boolean hasAttribute(String wvFolder, String attributeName) {
        fillWebviewCached(wvFolder);
        if (webviews.get(wvFolder) == null) {
            return false;
        }
        return webviews.get(wvFolder).hasAttribute(attributeName);
    }

}
