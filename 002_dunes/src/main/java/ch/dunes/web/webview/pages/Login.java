/*
 * Base login page of a webview. Each lookup first resolves the webview folder from this page, then
 * asks the web application for that folder's webview, attribute map or single attribute. Request
 * validation is left to the base page.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.model.webview.WebView;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.WebviewPage;

import java.util.HashMap;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.callback.ICallback;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the webapp login page of a webview.
 * <p>
 * All webview login page should be inherits from this class.
 * </p>
 */

public abstract class Login extends WebviewPage implements
        ILogin, PageValidateListener, PageBeginRenderListener {

    /**
     * Default Logger
     */
    public static final Logger log = LoggerFactory.getLogger(Login.class);

    /**
     * Session persistence keeps a callback set in one request available on later requests.
     */
    @Persist("session")
    public abstract ICallback getCallback();

    public abstract void setCallback(ICallback callback);

    /**
     * Validates all getRequest parameters.
     */
    public void pageValidate(PageEvent event) {
        super.pageValidate(event);
    }

    /**
     * pageBeginRender
     * @param event PageEvent
     */
    public void pageBeginRender(PageEvent event) {
    }

    /**
     * getWebview
     * @return WebView
     */
    public WebView getWebview() {
        String wvFolder = WebviewHelper.getWebviewFolder(this);
        WebView webview = null;
        
        try {            
            // Any failure of the lookup is logged and swallowed, so callers get null and must
            // handle it.
            webview = getWebApplication().getWebView(wvFolder);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return webview;
    }

    /**
     * getAttributes
     * @return HashMap
     */
    public HashMap getAttributes(){
        String webviewFolder = WebviewHelper.getWebviewFolder(this);
        return this.getWebApplication().getAttributes(webviewFolder);        
    }

    /**
     * getAttribute
     * @param attributeName String
     * @return Object
     * @throws ApplicationRuntimeException
     */
    public Object getAttribute(String attributeName) {
        String wvFolder = WebviewHelper.getWebviewFolder(this);
        
        // Checking existence first turns an unknown name into a runtime exception instead of
        // passing it on to the web application lookup.
        if (hasAttribute(attributeName)) {
            return this.getWebApplication().getAttribute(wvFolder, attributeName);
        } else {
            log.error("The attribute '" + attributeName +
              "' doesn't exist in the webview attributes list.");
            throw new ApplicationRuntimeException("The attribute '" +
              attributeName + "' doesn't exist in the webview attributes list.");
        }
    }

    /**
     * hasAttribute
     * @param attributeName String
     * @return boolean
     */
    public boolean hasAttribute(String attributeName) {
        String wvFolder = WebviewHelper.getWebviewFolder(this);
        // getAttribute also calls this, so both resolve the folder the same way for the same page.
        return this.getWebApplication().hasAttribute(wvFolder, attributeName);
    }
}
