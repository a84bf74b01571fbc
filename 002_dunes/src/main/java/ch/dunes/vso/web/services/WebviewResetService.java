/*
 * Handles a reset request for webview caches and the Tapestry engine, then redirects the browser.
 * The "webview" parameter is resolved to a folder name. If a name results, the caches for that one
 * webview are cleared in both the application and the visitor, and the browser goes back to that
 * webview. Otherwise the caches of every webview are cleared and the browser goes to the Home
 * page. The Tapestry reset event fires only after a publish or for an authenticated visitor,
 * through the hub set by setResetEventHub.
 */
package ch.dunes.vso.web.services;

import ch.dunes.log.IgnoredException;
import ch.dunes.web.webview.WebApplication;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;

import java.io.IOException;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.ResetService;
import org.apache.tapestry.services.ResetEventHub;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewResetService extends ResetService {

    private static final Logger log = LoggerFactory.getLogger(WebviewResetService.class);

    /**
     * Returned by getName, so Tapestry routes requests for this service name here.
     */
    public static final String SERVICE_NAME = "webviewreset";

    public static final String PARAMETER_WEBVIEW = "webview";

    public static final String PARAMETER_LOGOUT = "logout";

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * Injected through setResetEventHub and must be set before service runs, because both reset
     * branches call it.
     */
    private ResetEventHub _resetEventHub;

    @Override
    public void service(IRequestCycle cycle) throws IOException {
        String webviewName = cycle.getParameter(PARAMETER_WEBVIEW);

        // True webview name.
        String webView = webviewName;

        // Resolve the webview folder name
        try {
            // If resolution throws, webView keeps the raw parameter value, so the single-webview
            // branch still runs with the unresolved name.
            webView = WebviewHelper.getWebviewFolder(webView);
        } catch (Exception ex) {
            IgnoredException.ignore(ex);
        }

        WebApplication webApp = WebApplication.getWebApplication();

        String pageUrl;
        if (webView != null) {
            // Get url
            String baseUrl = WebviewHelper.getWebAppUrl(cycle);
            // The redirect uses the raw parameter, not the resolved folder: parameter "sales"
            // gives baseUrl + "/sales" whatever folder it maps to.
            pageUrl = baseUrl + "/" + webviewName;

            // Reset data
            log.info("Reseting cache for webview named " + webView);
            // Clears three application-wide caches keyed by the resolved name: the cached webview,
            // its items and its partial map.
            webApp.resetWebViewCached(webView);
            webApp.resetWebviewItemsCache(webView);
            webApp.resetPartialMap(webView);

            // Reset visitor as well
            WebVisitor webVisitor = WebVisitor.getWebVisitor(cycle);
            // The visitor keeps its own per-webview cache, which would otherwise still hold the
            // old content.
            webVisitor.resetWebViewCached(webView);

            String paramter = cycle.getParameter(PARAMETER_LOGOUT);
            // Only presence matters: any value, even an empty one, appends "?logout".
            if (paramter != null) {
                pageUrl += "?logout";
            }
        } else {
            // Reset all webviews
            webApp.resetAllWebViewsCached();
            // Runs whenever webView ended up null, clearing the same three caches for every
            // webview.
            webApp.resetAllWebviewItemsCache();
            webApp.resetAllPartialMap();

            String baseUrl = cycle.getInfrastructure().getContextPath();
            // With context path "/app1" this gives "/app1/app?service=page&page=Home".
            pageUrl = baseUrl + "/app?service=page&page=Home";
        }
        // Tapestry is only reset right after a webview publish, or when an authenticated user requests it
        if (WebApplication.getWebApplication().isDiscardTapestryCacheCommandFromWebviewFactoryClientListener()) {
            // The flag is cleared before firing, so one publish triggers a single reset and later
            // requests fall through to the authentication check.
            WebApplication.getWebApplication().setDiscardTapestryCacheCommandFromWebviewFactoryClientListener(false);
            log.info("Reseting Tapesty from WebviewFactoryClientListener (a webview has just been published)");
            _resetEventHub.fireResetEvent();
        } else if (WebVisitor.getWebVisitor(cycle).isAuthenticated()) {
            log.info("Reseting Tapesty by user: " + WebVisitor.getWebVisitor(cycle).getUsername());
            _resetEventHub.fireResetEvent();
        } else {
            // The caches above are already cleared and the redirect below still happens; only the
            // Tapestry reset is skipped.
            log.warn("A user not authenticated tried to reset Tapestry");
        }
        cycle.sendRedirect(pageUrl);
    }

    public void setResetEventHub(ResetEventHub resetEventHub) {
        _resetEventHub = resetEventHub;
    }
}
