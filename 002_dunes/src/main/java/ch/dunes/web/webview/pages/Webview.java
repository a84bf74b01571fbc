/*
 * Tapestry page that, at the start of each render, caches the WebView model returned by
 * getWebview() and exposes its name, folder, links, items and other properties to the template. It
 * also reports details of the current visitor's session and two global settings from
 * WebviewConstants. All the model getters read the cached field, so they only work after
 * pageBeginRender has run in the same cycle.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewItem;
import ch.dunes.model.webview.WebViewLink;
import ch.dunes.web.webview.WebviewConstants;
import ch.dunes.web.webview.WebviewPage;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The root page for a webview.
 */
public abstract class Webview extends WebviewPage implements PageValidateListener,
PageBeginRenderListener {

	public static final Logger log = LoggerFactory.getLogger(Webview.class);

    /**
     * Null until pageBeginRender assigns it, so the model getters below would dereference null if
     * called earlier.
     */
    private WebView webview;

    @Override
    public void pageValidate(PageEvent event)
    {
        super.pageValidate(event);
    }
    
    @Override
    public void pageBeginRender(PageEvent event)
    {
    	// The model is fetched once per render, so every getter in the template reads the same
    	// instance.
    	this.webview = this.getWebview();
    }
    
    public String getName()
    {
        return this.webview.getName();
    }
    
    public String getWebFolder()
    {
    	return this.webview.getUrlFolder();
    }

    public String getDescription()
    {
        return this.webview.getDescription();
    }

    @SuppressWarnings("unchecked")
	public List<WebViewLink> getWebviewAttributes() {
    	List<WebViewLink> items = this.webview.getWebViewLinks();
        return items;
    }

    public String getVersion()
    {
        return this.webview.getVersion();
    }

    public String getLegalOwner()
    {
        return "[NOT YET IMPLEMENTED]";
    }

    public String getAllowedOperations()
    {
        return this.webview.getAllowedOperations();
    }
    
    public Collection<WebViewItem> getWebviewElements() {
    	return webview.getWebViewItems();
	}

    @Override
    public String getUsername() {
    	
        // Display name first, then the inherited username in brackets; for example, display name
        // "Admin" and username "admin" give "Admin (admin)".
        return getUser().getDisplayName() + " (" + super.getUsername() + ")";
        
    }

    /**
     * Returns the autologin mode.
     * @return
     */
    public String getAutologinMode() {
    	
    	if (getWebVisitor().isAutoLogged()) {
    		return "Autologin mode enabled";	
    	}
    	return "Autologin mode disabled";
    	
    }
    
    /**
     * Returns the session creation time.
     * @return
     */
    public String getSessionCreation() {
    	
    	Calendar c = getWebVisitor().getSessionCreation();
		// Fields are joined without zero padding, so 9:05:03 is shown as "9:5:3".
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
    	
    }
    
    /**
     * Returns the login time.
     * @return
     */
    public String getLoginCreation() {
    	
		Calendar c = getWebVisitor().getLoginCreation();
		// Uses the same unpadded H:M:S format as the session creation time.
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
    	
    }
    
    /**
     * Returns true if Webview runs in development mode.
     * @return
     */
    public boolean isDevMode() {
    	
    	return WebviewConstants.isDevMode();
    	
    }
    
    /**
     * Returns the folder for webviews.
     * @return
     */
    public String getWebviewsFolder() {
    	
    	return WebviewConstants.getWebviewsFolderPath();
    	
    }

}
