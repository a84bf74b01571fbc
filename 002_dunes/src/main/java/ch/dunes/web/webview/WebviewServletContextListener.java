/*
 * Logs the webview setup when the servlet context starts, and unregisters the shared web
 * application when the context stops. On startup it reports dev mode or a disabled cache, builds
 * the application through the factory, then lists each webview with its state, action
 * authorization strategy and attribute sharing.
 */
package ch.dunes.web.webview;

import ch.dunes.model.webview.WebView;

import java.util.Collection;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewServletContextListener implements ServletContextListener {
	private static Logger log = LoggerFactory
			.getLogger(WebviewServletContextListener.class);

	public void contextInitialized(ServletContextEvent event) {
		if (WebviewConstants.isDevMode()) {
			log.info("WEB - Webview dev mode enabled");
			log.info("WEB - Webviews folder path: "
					+ WebviewConstants.getWebviewsFolderPath());
		} else if (WebviewConstants.isCacheDisabled()) {
			log.warn("Webivew development mode disabled " +
					"because the webview directory is not set.");
		}

		new WebApplicationFactory().initializeWebApplication();

		String msg = "WEB - Default action authorization strategy: ";
		// This label is computed once and reused below for webviews that have no strategy of their
		// own.
		String defaultStrat = (WebviewConstants.getDefaultAuthorizationStrategy()) 
								? "enabled" : "disabled";
		log.info(msg + defaultStrat);

		WebApplication app = WebApplication.getWebApplication();
		try {
			Collection<WebView> webviews = app.
							getFactory().getAllWebViews();
			for (WebView w : webviews) {
				// A webview without a URL folder is identified by its name. For example, name
				// 'shop' with no folder gives 'shop' both in the log and in the strategy lookup.
				String urlFolder = (w.getUrlFolder() != null) 
							? w.getUrlFolder() : w.getName();
				msg = "WEB - The webview '" + w.getName() 
							+ "' (" + urlFolder + ") is ";
				msg += (w.getState() == WebView.STATE_PUBLISHED) ? "started" : "not active";
				msg += ". Action security strategy: ";

				Boolean stratEnabled = 
						WebviewHelper.getAuthorizationStrategyForWebview(urlFolder, app);
				// A null result means the webview has no setting of its own, so the default label
				// is shown with a '(default)' note.
				if (stratEnabled == null) {
					msg += defaultStrat + " (default)";
				} else if (stratEnabled) {
					msg += " enabled";
				} else {
					msg += " disabled";
				}

				// Attribute sharing is reported only for webviews that have an explicit URL
				// folder.
				if (w.getUrlFolder() != null) {
					boolean value = app.areAttributesShared(w.getUrlFolder());
					msg += " - Attributes shared: " + Boolean.toString(value);
				}

				log.info(msg);
			}
		} catch (Exception e) {
			// log and continue
			log.warn("Error when trying to list webviews (Reason : " +
					e.getMessage() + ")");
			// The stack trace is logged at debug level only. Startup then continues, because the
			// exception is caught here.
			log.debug("Error when trying to list webviews", e);
		}

	}

	public void contextDestroyed(ServletContextEvent event) {
		log.info("WEB - Webview Servlet context destroying...");
		WebApplication app = WebApplication.getWebApplication();

		// The null check keeps shutdown from failing when no application instance is available.
		if (app != null && app instanceof WebApplication) {
			app.unregister();
		}
	}
}
