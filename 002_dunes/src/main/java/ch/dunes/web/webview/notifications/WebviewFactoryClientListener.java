/*
 * Keeps the last seen publish state for each webview URL folder and reacts to factory "edit"
 * events by comparing that state with the new one. Going from unpublished to published schedules a
 * Tapestry cache discard and resets the cached webview. Going from published to unpublished resets
 * the item cache and the cached webview. Staying unpublished resets the cached webview only when
 * caching is disabled. The first edit seen for a folder only records its state. Cache work that
 * needs a WebApplication is skipped for other visitor types, and the other listener callbacks do
 * nothing.
 */
package ch.dunes.web.webview.notifications;

import ch.dunes.model.client.VSOFactoryChangeToken;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClientListener;
import ch.dunes.model.client.VSOFactoryMessage;
import ch.dunes.model.webview.WebView;
import ch.dunes.web.webview.WebApplication;
import ch.dunes.web.webview.WebApplicationVisitor;
import ch.dunes.web.webview.WebviewConstants;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener which tracks the state changes of webviews in the factory.
 */
public class WebviewFactoryClientListener implements VSOFactoryClientListener, Serializable {

	private static final long serialVersionUID = 8134885571971885215L;

	/**
	 * Standard log configuration.
	 */
	public static final Logger log = LoggerFactory.getLogger(WebviewFactoryClientListener.class);

	/**
	 * Keyed by URL folder and written only after edit events; "del" events leave entries in place.
	 */
	private Map<String, Integer> webviewStates = Collections.synchronizedMap(new Hashtable<String, Integer>());

	/**
	 * Receives resetWebViewCached whatever its type; only a WebApplication also gets logging and
	 * the Tapestry cache actions.
	 */
	private WebApplicationVisitor webAppVisit;


	/**
	 * Constructor which needs a <Code>WebApplicationVisitor</code>
	 * 
	 * @param webAppVisit The current <code>WebApplicationVisitor</code>
	 */
	public WebviewFactoryClientListener(WebApplicationVisitor webAppVisit) {
		super();
		this.webAppVisit = webAppVisit;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ch.dunes.model.client.VSOFactoryClientListener#factoryObjectsChanged(ch.dunes.model.client.VSOFactoryClient, ch.dunes.model.client.VSOFactoryChangeToken)
	 */
	public void factoryObjectsChanged(VSOFactoryClient factory, VSOFactoryChangeToken token) {

		// Events whose owner is not a WebView are ignored.
		if (token.getOwner() instanceof WebView) {

			WebView webview = (WebView) token.getOwner();

			if (token.getOperation().equalsIgnoreCase("edit")) {

				if (webviewStates.containsKey(webview.getUrlFolder())) {

					// Example: the stored state is unpublished and the new state is published, so
					// this branch runs.
					if (webviewStates.get(webview.getUrlFolder()) == WebView.STATE_UNPUBLISHED && webview.getState() == WebView.STATE_PUBLISHED) {

						if (webAppVisit instanceof WebApplication) {
							log.info("WEB - The webview " + webview.getName() + " has just been published.");
						}

						// disabled-->enabled
						discardTapestryCache();

						// Runs after the discard flags are set, so the next request rebuilds both
						// the Tapestry cache and this webview.
						webAppVisit.resetWebViewCached(webview.getUrlFolder());

					} else if (webviewStates.get(webview.getUrlFolder()) == WebView.STATE_PUBLISHED && webview.getState() == WebView.STATE_UNPUBLISHED) {

						if (webAppVisit instanceof WebApplication) {
							log.info("WEB - The webview " + webview.getName() + " has just been disabled");
						}

						resetWebviewItemsCache(webview.getUrlFolder());
						webAppVisit.resetWebViewCached(webview.getUrlFolder());

					} else if (webviewStates.get(webview.getUrlFolder()) == WebView.STATE_UNPUBLISHED && webview.getState() == WebView.STATE_UNPUBLISHED && WebviewConstants.isCacheDisabled()) {

						// there is a regular change for a webview
						// if the caching mechanism is not used
						// the webview should be reset
						webAppVisit.resetWebViewCached(webview.getUrlFolder());
					}
				}
				// a new webview is only logged if it is published
				else {
					if (webview.getState() == WebView.STATE_PUBLISHED && webAppVisit instanceof WebApplication) {
						log.info("WEB - The NEW webview " + webview.getName() + " has just been published.");
					}
				}

				// Stored after the comparisons, so the next edit is compared against this event's
				// state.
				webviewStates.put(webview.getUrlFolder(), webview.getState());

			} else if (token.getOperation().equalsIgnoreCase("del") && webview.getState() == WebView.STATE_PUBLISHED) {
				log.info("WEB - The webview " + webview.getName() + " has just been deleted.");

			} else {

				// Also reached by deleting an unpublished webview, which logs its operation and
				// state instead of a deletion message.
				log.info("WEB - The webview " + webview.getName() + " action is: " + token.getOperation());
				log.info("WEB - The webview " + webview.getName() + " state is: " + webview.getState());
			}
		}
	}

	/**
	 * Only sets flags on the application; per the log message, the discard happens on the next
	 * call. It does nothing when caching is disabled.
	 */
	private void discardTapestryCache() {

		if (!(webAppVisit instanceof WebApplication)) {
			return;
		}

		if (WebviewConstants.isCacheDisabled()) {
			return;
		}

		WebApplication webApp = (WebApplication) webAppVisit;

		log.info("WEB - Next call will discard tapestry cache.");

		webApp.setDiscardTapestryCache(true);
		webApp.setDiscardTapestryCacheCommandFromWebviewFactoryClientListener(true);

	}

	/**
	 * Leaves non-WebApplication visitors untouched; only the item cache of the given folder is
	 * reset.
	 */
	private void resetWebviewItemsCache(String webviewUrlFolder) {

		if (!(webAppVisit instanceof WebApplication)) {
			return;
		}

		WebApplication webApp = (WebApplication) webAppVisit;

		webApp.resetWebviewItemsCache(webviewUrlFolder);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ch.dunes.model.client.VSOFactoryClientListener#factoryJMSReceived(ch.dunes.model.client.VSOFactoryClient, ch.dunes.model.client.VSOFactoryMessage)
	 */
	public void factoryJMSReceived(VSOFactoryClient factory, VSOFactoryMessage message) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ch.dunes.model.client.VSOFactoryClientListener#factoryConnectionAvailable(ch.dunes.model.client.VSOFactoryClient)
	 */
	public void factoryConnectionAvailable(VSOFactoryClient factory) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ch.dunes.model.client.VSOFactoryClientListener#factoryConnectionLost(ch.dunes.model.client.VSOFactoryClient, java.lang.Exception)
	 */
	public void factoryConnectionLost(VSOFactoryClient factory, Exception ex) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ch.dunes.model.client.VSOFactoryClientListener#factoryError(ch.dunes.model.client.VSOFactoryClient, java.lang.Exception)
	 */
	public void factoryError(VSOFactoryClient factory, Exception ex) {

	}
}
