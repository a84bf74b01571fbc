/*
 * Lists webviews on the home page, grouped by state. The full list is fetched from the shared
 * factory and cached in the abstract webviews property. pageBeginRender clears that cache when the
 * page is not already rendering, so the next render reloads it. getWebviewsByState filters the
 * cached list, and the remaining helpers turn names, folders, URLs and text into what the template
 * shows.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.webview.WebView;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebApplication;
import ch.dunes.web.webview.WebviewConstants;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.WebviewPage;

import java.util.Collection;
import java.util.Vector;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the webapp home page of the navigator. This page contains the
 * webviews list.
 */

public abstract class Home extends WebviewPage implements PageValidateListener, PageBeginRenderListener {

    /**
     * Default Logger
     */
    public static final Logger log = LoggerFactory.getLogger(Home.class);
    /**
     * Markup that formatForWeb puts in place of each line break.
     */
    public static final String brTag = "<br/>";
    
    /**
     * Validates all getRequest parameters.
     */
    public void pageValidate(PageEvent event) {
        super.pageValidate(event);
    }

    public void pageBeginRender(PageEvent event) {
        // The cache is cleared only outside an ongoing render, so it stays in place for the rest
        // of a render and is rebuilt at the start of the next one.
        if(!isRendering()){
            setWebviews(null);
        }
        super.pageBeginRender(event);
    }


    /**
     * getWebviews
     * @return Collection
     */
    public abstract Collection<WebView> getWebviews();

    /**
     * setWebviews
     * @param webView Collection
     */
    public abstract void setWebviews(Collection<WebView> webView);

    /**
     * getAllWebviews
     * @return Collection
     * @throws ApplicationRuntimeException if the shared factory cannot be obtained
     */
    private Collection<WebView> getAllWebviews(){

    	// The null check makes the factory query run only while no list is cached.
    	if (getWebviews() == null) {
            VSOFactoryClient factory = null;

            try {
                factory = WebApplication.getWebApplication(getRequestCycle()).getSharedFactory();
            } catch (FactoryException e) {
                String msg = "Error when getting shared factory";
                log.error(msg);
                // A missing shared factory aborts the page with a runtime error instead of
                // rendering an empty list.
                throw new ApplicationRuntimeException(msg, e);
            }

            setWebviews(WebviewHelper.getAllWebviews(factory));
        }
        return getWebviews();

    }


    /**
     * getWebviewsByState
     * @param state int
     * @return Collection
     */
    public Collection<WebView> getWebviewsByState(int state){
        Collection<WebView> filteredWebviewCollection =
            new Vector<WebView>();

        Collection<WebView> webviewCollection = getAllWebviews();

        // Each call builds a new list; a state that no webview has yields an empty list, not null.
        for (WebView webview:webviewCollection) {
        	if(webview.getState()==state){
                filteredWebviewCollection.add(webview);
            }
        }

        return filteredWebviewCollection;

    }

    /**
     * hasWar
     * @param webview WebView
     * @return boolean, always false
     */
    public boolean hasWar(WebView webview){

        return false;

    }

     /**
     * isCompatibilityMode30
     * @param webview WebView
     * @return boolean
     */
    public boolean isCompatibilityMode30(WebView webview){

        // A webViewVersion of 0 or any negative value counts as compatibility mode; 1 and above do
        // not.
        return webview.webViewVersion < 1;

    }

    /**
     * getFolder
     * @param webview WebView
     * @return String
     */
    public String getFolder(WebView webview){
        // When no folder is set, the name is written back into the webview, so later reads of
        // getUrlFolder on the same object also see the name.
        if(StringUtil.isBlank(webview.getUrlFolder())){
            webview.setUrlFolder(webview.getName());
        }
        return webview.getUrlFolder();

    }

    /**
     * getUrlForCompatibilityMode30
     * @param webview WebView
     * @return String
     */
    public String getUrlForCompatibilityMode30(WebView webview){

        String url = webview.getName();

        // For a webview named "Sales" this gives "../vso-webclient/webview/Sales", a path relative
        // to the current page.
        url = "../vso-webclient/webview/" + url;

     return url;

    }

    public boolean isCacheDisabled() {

        return WebviewConstants.isCacheDisabled();

    }

   public String formatForWeb(String text){
        
          // Null text renders as an empty string rather than failing.
          if(text == null){
                  return "";
          }
          // The pattern tries "\r\n" first, so a Windows line ending becomes a single tag:
          // "a\r\nb" yields "a<br/>b", not two tags.
          return text.replaceAll("\r\n|\r|\n", brTag);
  }

}
