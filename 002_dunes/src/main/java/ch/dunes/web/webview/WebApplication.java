/*
 * Acts as the application-wide state for the webview layer. A single instance connects one shared
 * server factory with an internal user token and registers a listener for change notifications. It
 * also holds the per-folder webview cache inherited from its base class, plus item and template
 * caches. Construction creates the caches, records the instance, runs reinitialize to clear caches
 * and connect, and only then registers, because registering uses the connected factory.
 * Reinitialize and per-folder resets also track whether each webview's attributes are shared, read
 * from a webview link and kept per url folder.
 */
package ch.dunes.web.webview;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewLink;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.EncryptHelper;
import ch.dunes.util.InternalUserToken;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.engine.WebviewItemForCache;
import ch.dunes.web.webview.notifications.WebviewFactoryClientListener;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.parse.ComponentTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The central class of the Dunes applications.
 * 
 * It holds the shared factory and the webview caches.
 */
public class WebApplication extends WebApplicationVisitorImpl implements
        Serializable {

    public static final Logger log = LoggerFactory.getLogger(WebApplication.class);

    /**
     * Serial id for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Most recently constructed instance; each constructor call replaces it and logs a warning if
     * one already existed.
     */
    private static WebApplication instance;

    public static final String WEBVIEW_APPLICATION_NAME = "VMware Orchestrator";

    public static final String APPLICATION_VERSION = "3.2.0";

    /**
     * Computed once at class load, so the range ends in the year the class was loaded.
     */
    public static String APPLICATION_COPYRIGHTS_DATE = "2001-"
            + Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Filled on the first getVsoServerHostname call as host:port from system properties.
     */
    private String vsoServerHostname;

    /**
     * Both values are read lazily from system properties on the first getter call; the password is
     * passed through EncryptHelper.decrypt before it is kept.
     */
    private String autologinUser;
    private String autologinPassword;

    /**
     * The factory to be used by webviews in order to access the DUNES data.
     */
    private transient VSOServerFactoryClient sharedFactory;
    /**
     * The factory listener receiving the change notifications.
     */
    private WebviewFactoryClientListener webviewFactoryClientListener;

    /**
     * This Map holds all objects used in the current webview, so components do not have to retrieve them by themselves.
     */
    private Map<String, WebviewItemForCache> webviewItems;

    /**
     * This Map holds all component templates used in the current webview, so Tapestry do not have to retrieve the template by itself.
     */
    private Map<String, ComponentTemplate> componentTemplateItems;

    private Hashtable<String, byte[]> pluginImages = new Hashtable<String, byte[]>();

    /**
     * Whether the attributes of each webview are shared, by url folder.
     */
    private Hashtable<String, Boolean> areAttributesShared = new Hashtable<String, Boolean>();

    private boolean discardTapestryCache = false;

    private boolean discardTapestryCacheCommandFromWebviewFactoryClientListener = false;

    /**
     * Becomes true once reinitialize has stored the sharing flag of the first webview with a url
     * folder; after that, reinitialize only compares, logs and updates changed flags.
     */
    private boolean hasBeenInitialized;
{
    hasBeenInitialized = false;
}
/**
 * Looked up lazily by getSecurityService and then reused.
 */
private VcoSecurityService securityService;

    /**
     * Item and template caches are created only when caching is enabled; otherwise both stay null
     * and the reset methods return early. Both are synchronized Hashtables, so they reject null
     * keys and values.
     */
    protected WebApplication() {
        if (!WebviewConstants.isCacheDisabled()) {

            webviewItems = Collections.synchronizedMap(new Hashtable<String, WebviewItemForCache>());
            componentTemplateItems = Collections.synchronizedMap(new Hashtable<String, ComponentTemplate>());
        }

        if (instance != null) {
            WebApplication.log.warn("WEB - A new instance of WebApplication is created");
        }
        // The instance is published before reinitialize and register run.
        instance = this;
        reinitialize();
        // register adds the listener to sharedFactory, so it depends on reinitialize having
        // connected the factory just before.
        register();
    }

    /**
     * Fill object webviewCached with the webview defined by wvFolder. WV are retrieved with WebviewHelper from URL parameter
     * wvFolder and stored in a hashmap so it can be easily used.
     * 
     * @param wvFolder
     *            URL name
     */
    @Override
    public void fillWebviewCached(String wvFolder) {

        // Web view name must be filled and cannot be composed of webview name and dunes project name
        if (wvFolder == null || wvFolder.indexOf(":") > -1) {
            return;
        }

        // Locking on this makes the check-then-load sequence atomic, so concurrent requests for
        // the same folder load it only once.
        synchronized (this) {
            // Created here on demand because resetAllWebViewsCached sets the map back to null.
            if (webviews == null) {
                webviews = new HashMap<String, WebviewCached>();
            }

            // Webview already in cache
            if (webviews.containsKey(wvFolder)) {
                return;
            }

            WebView webview = null;
            try {
                // On a lookup error or when nothing matches, nothing is cached, so the next call
                // for this folder queries the factory again.
                webview = WebviewHelper.getWebView(wvFolder, getFactory());
            } catch (FactoryException e) {
                WebApplication.log.error("Error when getting webview " + wvFolder, e);
            }
            if (webview == null) {
                WebApplication.log.debug("No webview for url folder: " + wvFolder);
                return;
            }

            webviews.put(wvFolder, new WebviewCached(webview));
        }
    }

    /**
     * Reinitialise the applicative data, like WebViewCached attributes.
     * 
     * Used during the initialisation.
     */
    public void reinitialize() {
        // Caches are cleared before reconnecting, so no entry built from the previous connection
        // survives.
        resetAllWebViewsCached();
        resetAllPartialMap();
        resetAllWebviewItemsCache();
        try {
            // connectSharedFactory disconnects any existing factory first, so this is a full
            // reconnect.
            connectSharedFactory();
            Collection<WebView> webviews = getFactory().getAllWebViews();
            for (WebView webView : webviews) {
                // Falls back to the name, but the block below runs only for webviews with a url
                // folder, so inside it the key is always the url folder.
                String urlFolder = webView.getUrlFolder() != null ? webView.getUrlFolder() : webView.getName();
                if (webView.getUrlFolder() != null) {
                    boolean newValue = shouldAttributesBeShared(webView);
                    // Only the first webview with a url folder takes this branch. Later webviews,
                    // and every later reinitialize, go to the comparison instead.
                    if (!hasBeenInitialized) {
                        setAreAttributesSharedForWebview(webView, newValue);
                        hasBeenInitialized = true;
                    } else {
                        // areAttributesShared stores and returns true for an unknown folder, so a
                        // new folder whose link says false is logged as a change.
                        boolean oldValue = areAttributesShared(urlFolder);
                        if (oldValue != newValue) {
                            log.info(String.format("The webview '%s' attribute '%s' has been changed with %s",
                                    urlFolder,
                                    "areAttributesShared",
                                    Boolean.toString(newValue)));
                            setAreAttributesSharedForWebview(webView, newValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a failed connection, is logged and not rethrown, so the loop
            // may stop partway through.
            log.error("Error when trying to reinitialize webviews", e);
        }
    }

    /**
     * Removes the cached entry through the base class; getWebView then immediately reloads it from
     * the factory, and the sharing flag is read again. A changed flag is logged and stored, and
     * any failure is logged and swallowed.
     */
    @Override
    public void resetWebViewCached(String wvFolder) {
        super.resetWebViewCached(wvFolder);
        try {
            WebView wv = getWebView(wvFolder);
            boolean newValue = shouldAttributesBeShared(wv);
            if (areAttributesShared(wvFolder) != newValue) {
                log.info(String.format("The webview '%s' attribute '%s' has been changed with %s",
                        wvFolder,
                        "areAttributesShared",
                        Boolean.toString(newValue)));
                setAreAttributesSharedForWebview(wv, newValue);
            }
        } catch (Exception e) {
            log.error("Error when trying to reinitialize webview " + wvFolder, e);
        }
    }

    /**
     * Returns an instance of WebApplication.
     * 
     * @param cycle
     *            The current page.
     * @return The webapplication object.
     */
    public static WebApplication getWebApplication(IRequestCycle cycle) {
        // Tapestry's state manager supplies the object stored under "vso-application";
        // WebApplicationFactory provides it by returning the static instance, or a new one if none
        // exists.
        return (WebApplication) cycle.getInfrastructure().getApplicationStateManager().get("vso-application");
    }

    /**
     * Returns the static instance, which is null if no constructor has run; that case is logged
     * and null is still returned.
     */
    public static WebApplication getWebApplication() {
        if (instance == null) {
            WebApplication.log.error("WebApplication is not instanciated.");
        }

        return instance;
    }

    public String getVsoServerHostname() {
        // If a property is unset, string concatenation writes "null" for that part, e.g.
        // "null:null" when both are missing.
        if (vsoServerHostname == null) {
            String port = System.getProperty("ch.dunes.net.jboss-server.port");
            String host = System.getProperty("server.bind.address");
            vsoServerHostname = host + ":" + port;
        }
        return vsoServerHostname;
    }

    public String getAutologinPassword() {
        if (autologinPassword == null) {
            autologinPassword = EncryptHelper.decrypt(System.getProperty("ch.dunes.weboperator.autologin.password"));
        }

        return autologinPassword;
    }

    public String getAutologinUser() {
        if (autologinUser == null) {
            autologinUser = System.getProperty("ch.dunes.weboperator.autologin.user");
        }

        return autologinUser;
    }

    private void disconnectSharedFactory() {
        if (sharedFactory != null) {
            try {
                sharedFactory.disconnect();
            } catch (final Exception e) {
                WebApplication.log.warn("Unable to disconnect WebView's server factory", e);
            }
            // Cleared even when disconnect fails, so the next getSharedFactory call builds a new
            // connection.
            sharedFactory = null;
        }
    }

    /**
     * Returns the application-wide factory this application is connected to. If the factory has not yet been instantiated, it is
     * connected first with an internal user token.
     * 
     * @return the shared factory.
     * @throws FactoryException
     */
    public VSOServerFactoryClient getSharedFactory() throws FactoryException {
        // Also covers a deserialized instance: sharedFactory is transient and comes back null, so
        // it is reconnected here.
        if (sharedFactory == null) {
            connectSharedFactory();
        }

        return sharedFactory;
    }
    
    /**
     * All factory access from the base class, including fillWebviewCached, goes through this
     * shared factory.
     */
    @Override
    public VSOFactoryClient getFactory() throws FactoryException {
        return getSharedFactory();
    }

    /**
     * Connects the current (default) factory.
     * 
     * <p>
     * This method is called during the webapplication initialisation.
     * 
     * @throws FactoryException
     */
    private void connectSharedFactory() throws FactoryException {
        WebApplication.log.debug("WEB - Connecting to the shared factory.");
        disconnectSharedFactory();
        try {
            VSOServerFactoryClient factory = new VSOServerFactoryClient();
            factory.connect(new InternalUserToken());
            // Assigned only after connect succeeds, so after a failure the field stays null from
            // the disconnect above.
            sharedFactory = factory;
        } catch (final RemoteException e) {
            WebApplication.log.warn("RemoteException catched", e);
            // Each of the three checked exceptions is logged with its cause and rethrown as a
            // FactoryException whose message is only the exception type name.
            throw new FactoryException("RemoteException");
        } catch (final LoginException e) {
            WebApplication.log.warn("LoginException catched", e);
            throw new FactoryException("LoginException");
        } catch (DunesServerException e) {
            WebApplication.log.warn("DunesServerException catched", e);
            throw new FactoryException("DunesServerException");
        }
    }

    /**
     * Register this application on the factory in order to receive notifications of changes.
     */
    private void register() {
        if (WebApplication.log.isDebugEnabled()) {
            WebApplication.log.debug("WEB - Registering WebviewFactoryClientListener");
        }

        // The listener receives this instance, so factory change notifications reach this
        // application.
        webviewFactoryClientListener = new WebviewFactoryClientListener(this);
        sharedFactory.addPolicyFactoryClientListener(webviewFactoryClientListener);
    }

    /**
     * Un-register this application from the factory, then disconnect the factory.
     */
    public void unregister() {
        WebApplication.log.debug("WEB - Unregistering WebviewFactoryClientListener");
        // Requires a connected sharedFactory; the listener is removed before the factory is
        // disconnected and cleared.
        sharedFactory.removePolicyFactoryClientListener(webviewFactoryClientListener);
        disconnectSharedFactory();
    }

    /**
     * To access to global Objects.
     * 
     * @return a Map of webviews objects
     */
    public Map<String, WebviewItemForCache> getWebviewItems() {
        return webviewItems;
    }

    public Map<String, ComponentTemplate> getComponentTemplateItems() {
        return componentTemplateItems;
    }

    public boolean isDiscardTapestryCache() {
        return discardTapestryCache;
    }

    public void setDiscardTapestryCache(boolean discardTapestryCache) {
        this.discardTapestryCache = discardTapestryCache;
    }

    public boolean isDiscardTapestryCacheCommandFromWebviewFactoryClientListener() {
        return discardTapestryCacheCommandFromWebviewFactoryClientListener;
    }

    public void setDiscardTapestryCacheCommandFromWebviewFactoryClientListener(boolean discardTapestryCacheCommandFromWebviewFactoryClientListener) {
        this.discardTapestryCacheCommandFromWebviewFactoryClientListener = discardTapestryCacheCommandFromWebviewFactoryClientListener;
    }

    public Hashtable<String, byte[]> getPluginImages() {
        return pluginImages;
    }

    public void resetAllWebviewItemsCache() {
        // With caching disabled the maps were never created, so there is nothing to clear.
        if (WebviewConstants.isCacheDisabled()) {
            return;
        }

        // Reset Components
        if (getWebviewItems() != null) {
            getWebviewItems().clear();
        }

        // Reset Components Templates
        if (getComponentTemplateItems() != null) {
            getComponentTemplateItems().clear();
        }

        WebApplication.log.info("WEB - Removed all items from cache for all webviews");
    }

    public void resetWebviewItemsCache(String webviewUrlFolder) {
        if (WebviewConstants.isCacheDisabled()) {
            return;
        }

        // Webview items
        if (getWebviewItems() == null && getComponentTemplateItems() == null) {
            WebApplication.log.info("WEB - Not items to reset in the webview url folder: " + webviewUrlFolder);
            return;
        }

        if (getWebviewItems() != null) {
            // Delete only item matching webviewUrlFolder
            ArrayList<String> itemsToDelete = new ArrayList<String>();
            for (String keyname : getWebviewItems().keySet()) {
                // The trailing slash keeps folder "shop" from matching keys under "shopping/". For
                // example, "shop/a" and "shop/b" are removed and the log reads "Removed 2 files".
                if (keyname.startsWith(webviewUrlFolder + "/")) {
                    itemsToDelete.add(keyname);
                }
            }

            long i = 0;
            for (String key : itemsToDelete) {
                getWebviewItems().remove(key);
                ++i;
            }

            String fileText = null;
            if (i > 0) {
                fileText = i + " files";
            } else {
                fileText = "no file";
            }
            WebApplication.log.info("WEB - Removed " + fileText + " from cache for webview folder: " + webviewUrlFolder);
        }

        // Component templates
        if (getComponentTemplateItems() != null) {
            // Delete only item matching webviewUrlFolder
            ArrayList<String> itemsToDelete = new ArrayList<String>();
            // Same prefix rule and two-pass removal as above, applied to the template map.
            for (String keyname : getComponentTemplateItems().keySet()) {
                if (keyname.startsWith(webviewUrlFolder + "/")) {
                    itemsToDelete.add(keyname);
                }
            }

            long i = 0;
            for (String key : itemsToDelete) {
                getComponentTemplateItems().remove(key);
                ++i;
            }

            String fileText = null;
            if (i > 0) {
                fileText = i + " files";
            } else {
                fileText = "no file";
            }
            WebApplication.log.info("WEB - Removed " + fileText + " templates from cache for webview folder: " + webviewUrlFolder);
        }
    }

    private void setAreAttributesSharedForWebview(WebView webView, boolean value) {
        // Keyed by the webview's url folder, the same key areAttributesShared reads.
        areAttributesShared.put(webView.getUrlFolder(), value);
    }

    /**
     * An unknown folder defaults to shared: true is stored and returned, so later calls see the
     * same value.
     */
    public boolean areAttributesShared(String webviewFolder) {
        Boolean value = this.areAttributesShared.get(webviewFolder);
        if (value == null) {
            this.areAttributesShared.put(webviewFolder, true);
            return true;
        } else {
            return value.booleanValue();
        }
    }

    /**
     * Only a link named areAttributesShared (case ignored) whose string value equals false (case
     * ignored) turns sharing off. "FALSE" gives false, while "no", a null value or no such link
     * gives true. One false link is enough even if others say true.
     */
    private boolean shouldAttributesBeShared(WebView webView) {
        for (WebViewLink link : webView.getWebViewLinks()) {
            if (link.getName().equalsIgnoreCase("areAttributesShared")) {
                String value = link.getStringValue();
                if (value != null && value.equalsIgnoreCase("false")) {
                    return false;
                }
            }
        }
        return true;
    }

    public VcoSecurityService getSecurityService() {
        if (null == securityService) {
            // Fetched by bean name from the Spring bootstrap on first use and kept in the field.
            securityService = Bootstrap.getBean("securityService", VcoSecurityService.class);
        }
        return securityService;
    }
}
