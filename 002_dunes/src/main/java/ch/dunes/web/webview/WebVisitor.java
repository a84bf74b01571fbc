package ch.dunes.web.webview;

import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.client.VSOFactoryWebClient;
import ch.dunes.model.webview.WebView;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.StringUtil;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.web.AutoLoginParametersNotDefinedException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.LoginDeniedException;
import ch.dunes.vso.web.WebviewDeniedException;
import ch.dunes.vso.web.webform.Webform;
import ch.dunes.web.Browser;
import ch.dunes.web.webview.notifications.WebviewFactoryClientListener;

import com.vmware.o11n.security.auth.IVcoUserToken;

import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebVisitor exists for one user login. It is reinitialized at logout. It
 * stores details for the user account. It is attached to the Tapestry session.
 * 
 */
public class WebVisitor extends WebApplicationVisitorImpl implements Serializable {
	public static final Logger log			= LoggerFactory
			.getLogger(WebVisitor.class);

	// ------------------------ Private variables -----------------------------

	// Needed for serialization
	private static final long serialVersionUID = 1L;

	/** Date when this WebVisitor instance was created (session creation) */
	private Calendar creation = Calendar.getInstance();

	/** Date when a user connects */
	private Calendar loginCreation;

	/** The login of the current user. */
	private String username;

	/** The LDAP user DN of the current user. */
	private String ldapUserDN;

	/** User token */
	private IVcoUserToken userToken;

	/** Indicates a successful authentication. */
	private boolean isAuthenticated;

	/**
	 * True only after a successful autoAuthenticate(); reinitialize() clears it.
	 */
	private boolean isAutoLogged;

	/**
	 * The vcoFactoryClient which is also the PolicyFactoryClient and also
	 * contact the LDAP server. Transient so that it is not sent when the
	 * visitor instance is stored away. Will be re-created by the getFactory()
	 * method when needed if it's null or disconnected.
	 */
	private transient VSOFactoryClient userFactory;

	/**
	 * Stores the webforms of the session, so that the user can leave a webview
	 * page then come back to the page to pursue his work.
	 */
	private Hashtable<String, Webform> webforms;

	/**
	 * Internal data, needed to get LdapUser new info if user already filled the
	 * forms.
	 */
	private Map<String, Map<String, Object>> filledWorkflows;

	/**
	 * Listener registered on the user factory.
	 */
	private WebviewFactoryClientListener webviewFactoryClientListener;

	/**
	 * Browser of the visitor.
	 */
	private Browser browser;

	// ---------------------- Private methods helpers -----------------------

	/**
	 * Hostname of the server the user factory connects to.
	 * 
	 * @return
	 */
	private String getHostname() {
		return getWebApplication().getVsoServerHostname();
	}

	public static WebVisitor getWebVisitor(IRequestCycle cycle) {
		return (WebVisitor) cycle.getInfrastructure()
				.getApplicationStateManager().get("vso-visitor");
	}

	private WebApplication getWebApplication() {
		return WebApplication.getWebApplication();
	}

	// ---------------------- Functional methods --------------------------

	public WebVisitor() {
		reinitialize();
	}

	/**
	 * 
	 * @param wvFolder
	 * @return True if the attributes of the webview are shared at application
	 *         level instead of being stored in this visitor.
	 */
	private boolean areAttributesSharedForWebview(String wvFolder) {
		return getWebApplication().areAttributesShared(wvFolder);
	}

	/**
	 * This method adds the parsed object of the webview into the visitor
	 * attribute map.
	 * 
	 * @param wvFolder
	 */
	@Override
	public void fillWebviewCached(String wvFolder) {
		if (areAttributesSharedForWebview(wvFolder)) {
			return;
		}
		// Caching is limited to top-level webviews. A folder containing ':' names a sub webview
		// and is skipped, as is a null folder.
		if (wvFolder == null || wvFolder.indexOf(":") > -1) {
			// Either the webview folder is null or it is a sub webview
			// (folder containing ':'). In any case, there is no need to
			// add WebView object in the map.
			return;
		}

		if (webviews == null)
			webviews = new HashMap<String, WebviewCached>();

		// Each folder is cached once; a second call for the same folder does no lookup.
		if (webviews.containsKey(wvFolder)) {
			return;
		}

		WebView webview = null;
		try {
			webview = WebviewHelper.getWebView(wvFolder, getFactory());
		} catch (FactoryException e) {
			log.error("Error when getting webview " + wvFolder, e);
		}
		// A failed or empty lookup leaves no map entry, so the next call tries the lookup again.
		if (webview == null) {
			log.debug("No webview for url folder: " + wvFolder);
			return;
		}
		webviews.put(wvFolder, new WebviewCached(webview));
	}

	/**
	 * Restores the logged-out state. It closes the factory and invalidates the server session
	 * before clearing userToken, because closeUserFactory() reads userToken. Webforms are replaced
	 * by an empty pool, never set to null.
	 */
	private void reinitialize() {
		isAuthenticated = false;
		isAutoLogged = false;
		resetAllWebViewsCached();
		resetAllPartialMap();
		closeUserFactory();
		loginCreation = null;
		username = null;
		ldapUserDN = null;
		userToken = null;
		filledWorkflows = null;
		browser = null;
		webforms = new Hashtable<String, Webform>();
	}

	public VSOFactoryClient getUserFactory() throws FactoryException {

		// A factory is only built for an authenticated visitor; otherwise null is returned, which
		// callers must check. The factory is transient, so after session deserialization it is
		// rebuilt here on first use.
		if (isAuthenticated) {
			if (userFactory == null || userFactory.isConnected() == false) {
				userFactory = new VSOFactoryWebClient(WebviewConstants
						.isCacheDisabled());
				try {
					userFactory.connectInternal(getHostname(), getUserToken());
				} catch (RemoteException e) {
					log.warn("RemoteException catched", e);
					throw new FactoryException("RemoteException", e);
				} catch (LoginException e) {
					log.warn("LoginException catched", e);
					throw new FactoryException("LoginException", e);
				} catch (DunesServerException e) {
					log.warn("DunesServerException catched", e);
					throw new FactoryException("DunesServerException", e);
				}

				// Register to PolicyFactoryClient:
				register();

			}
			return userFactory;
		} else {
			log.warn("Try to get the user factory whereas the user is not authenticated.");
			return null;
		}
	}

	@Override
	public VSOFactoryClient getFactory() throws FactoryException {
		return getUserFactory();
	}

	// ---------------------------- Login stuff -----------------------------

	/**
	 * Disconnects the user factory and invalidates the server-side user
	 * session.
	 */
	public void closeUserFactory() {
		// Log out to free server-sided session:
		if (userFactory != null && userFactory.isConnected()) {
			try {
				logDebug("Disconnect factory.");
				userFactory.disconnect();
			} catch (Exception e) {
				logError("Error when closing factory", e);
			}
			userFactory = null;
		}
		// The server-side session is invalidated even when no factory was ever connected. Failures
		// are only logged so that logout always completes.
		if (userToken != null) {
			try {
				getWebApplication().getSecurityService()
						.invalidateUserSession(userToken.getSessionId(), null);
			} catch (Exception e) {
				log.debug(e.getMessage(),e);
			}
			userToken = null;
		}
	}

	/**
	 * Authenticates the current user, then checks that a user factory can be
	 * obtained and that the user has access to the webview.
	 * 
	 * @param cycle
	 * @param webviewFolder
	 * @param password
	 * @throws RemoteException
	 * @throws LoginDeniedException
	 * @throws WebviewDeniedException
	 */
	private void authenticate(IRequestCycle cycle, String webviewFolder,
			String password) throws RemoteException, LoginDeniedException,
			WebviewDeniedException {
		// Authenticate with the server
		try {
			UserToken token = new UserToken(username, password);
			IVcoUserToken vcoUserToken = getWebApplication()
					.getSecurityService().authenticate(token,
							AccessPointType.web);

			// A null token means an unknown user and is turned into a login denial, not a null
			// pointer later on.
			if(vcoUserToken == null) {
				log.debug("User (" + username + ") cannot be found");
				throw new LoginDeniedException();
			}
			ldapUserDN = vcoUserToken.getVcoUser().getDistinguishedName();
			userToken = vcoUserToken;
			if (log.isDebugEnabled()) {
				logDebug("Authenticated successfully");
			}
			// This flag is set before the factory check below, because getFactory() returns null
			// unless the visitor is authenticated.
			isAuthenticated = true;
		} catch (UndeclaredThrowableException e) {
			log.debug("Error while authenticating user", e);
			throw e;
		} catch (Exception e) {
			log.debug("Error while authenticating user", e);
			throw new LoginDeniedException(e);
		}

		loginCreation = Calendar.getInstance();

		// At this point the user had a valid username/password combination.
		// Now check that he is capable of creating a working factory client
		// and check that he has the right to access the webview.
		try {
			// Check that we can get a user factory:
			getFactory();

			// Then, check the access to this webview:
			if (!StringUtil.isBlank(webviewFolder)) {
				if (!WebviewHelper.hasAcceesForWebview(this, webviewFolder)) {
					// Access denied: the session is fully cleared before the exception, so the
					// visitor does not stay authenticated.
					logout();
					throw new WebviewDeniedException();
				}
			}
		} catch (FactoryException e) {
			// The user has no access to the server.
			reinitialize();
			log.error("Error when getting factory", e);

			if (e.getCause() instanceof NotAuthorizedException) {
				throw new WebviewDeniedException(e);
			}
			throw new LoginDeniedException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("User successfully authenticated: " + getUsername());
		}
	}

	/**
	 * 
	 * @param username login of the user
	 * @param password password of the user
	 * @param cycle Tapestry IRequestCycle 
	 * @param webviewPage webViewPage if it is run from a webview, null otherwise
	 * @throws RemoteException
	 * @throws LoginDeniedException
	 * @throws WebviewDeniedException
	 */
	public void authenticate(String username, String password,
			IRequestCycle cycle, WebviewPage webviewPage)
			throws RemoteException, LoginDeniedException,
			WebviewDeniedException {
		this.username = username;

		// Get the webview name. If the request does not come from a
		// webview, this variable is null.
		String wvFolder = WebviewHelper.getWebviewFolder(webviewPage);
		authenticate(cycle, wvFolder, password);
	}

	/**
	 * 
	 * @param cycle
	 * @param webviewPage
	 * @throws RemoteException
	 * @throws LoginDeniedException
	 * @throws AutoLoginParametersNotDefinedException
	 * @throws WebviewDeniedException
	 */
	public void autoAuthenticate(IRequestCycle cycle, WebviewPage webviewPage)
			throws RemoteException, LoginDeniedException,
			AutoLoginParametersNotDefinedException, WebviewDeniedException {
		// An existing login is cleared first, so the automatic credentials never mix with a
		// previous user's state.
		if (isAuthenticated())
			logout();

		// ------ Get username and password from the application context

		WebApplication application = getWebApplication();
		username = application.getAutologinUser();
		String password = application.getAutologinPassword();

		// Check that both parameters are set.
		if (username == null || password == null || username.length() == 0
				|| password.length() == 0)
			throw new AutoLoginParametersNotDefinedException();
		authenticate(username, password, cycle, webviewPage);
		// This is set only after authentication succeeds; any exception above leaves it false.
		isAutoLogged = true;
	}

	/**
	 * 
	 * @return Internal data to know if we are authenticated and logged in.
	 */
	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	/**
	 * 
	 * @return true if the autologin option is on.
	 */
	public boolean isAutoLogged() {
		return isAutoLogged;
	}

	/**
	 * Clean the visitor.
	 */
	public void logout() {
		String u = username;
		reinitialize();

		if (log.isDebugEnabled()) {
			log.debug("Successfully logged out " + u);
		}
	}

	// --------------------- WebForms methods ----------------------------

	/**
	 * Basic method to add a webform into webforms session pool.
	 * 
	 * @param webform
	 */
	public void saveWebform(Webform webform) {
		// Keys are webform UUIDs. Saving a UUID that is already present is an error, and updating
		// one that is absent is an error, so the two calls cannot be used in place of each other.
		if (webforms.containsKey(webform.getUuid())) {
			String msg = "Error in saveWebform(): the webform already exists."; //$NON-NLS-1$
			log.error(msg);
			throw new ApplicationRuntimeException(msg);
		}
		webforms.put(webform.getUuid(), webform);
	}

	/**
	 * Basic method to update a webform into webforms session pool.
	 * 
	 * @param webform
	 */
	public void updateWebform(Webform webform) {
		if (!webforms.containsKey(webform.getUuid())) {
			String msg = "Error in updateWebform(): the webform cannot be found in the webforms session pool."; //$NON-NLS-1$
			log.error(msg);
			throw new ApplicationRuntimeException(msg);
		}
		webforms.put(webform.getUuid(), webform);
	}

	/**
	 * Basic method to retrieve the webform value in session pool from it's
	 * UUID.
	 * 
	 * @param uuid
	 * @return Webform from pool
	 */
	public Webform getWebform(String uuid) {
		if (!webforms.containsKey(uuid)) {
			String msg = "Error in getWebform(): the webform doesn't exist in the webforms session pool. (uuid: " //$NON-NLS-1$
					+ uuid + ")"; //$NON-NLS-1$
			log.error(msg);
			throw new ApplicationRuntimeException(msg);
		}
		return webforms.get(uuid);
	}

	/**
	 * Basic method to delete the webform value in session pool from it's UUID.
	 * 
	 * @param uuid
	 */
	public void deleteWebform(String uuid) {
		// Unlike getWebform, deleting an unknown UUID only logs and returns; it never throws.
		if (!webforms.containsKey(uuid)) {
			String msg = "Error in deleteWebform(): the webform cannot be found" //$NON-NLS-1$
					+ " in the webforms session pool."; //$NON-NLS-1$
			log.error(msg);
			return;
		}
		webforms.remove(uuid);
	}

	// ---------------------- User properties gets -----------------------

	/**
	 * Returns the LDAP DN of the authenticated user.
	 * 
	 * @return the user DN, or null if not authenticated
	 */
	public String getLdapUserDN() {
		// The DN and token are hidden unless authenticated, even if the fields still hold values.
		return (isAuthenticated) ? ldapUserDN : null;
	}

	/**
	 * Returns the LDAP user of the authenticated user.
	 * 
	 * @return the LDAP user, or null if not authenticated or not found
	 */
	public LdapUser getLdapUser() {
		if (!isAuthenticated)
			return null;

		try {
			// Get Ldap user information from the factory.
			LdapUser user = getFactory().getLdapUser(
					userToken.getVcoUser().getDistinguishedName());
			return user;
		} catch (Exception e) {
			// If we can't get the LDAP user, or he does not exist, log it.
			log.warn(
					"getLdapUser() --> Unable to get user DN '" //$NON-NLS-1$
							+ getLdapUserDN() + "'. " + "Reason: " //$NON-NLS-1$//$NON-NLS-2$
							+ e.getClass() + ": " + e.getMessage()); //$NON-NLS-1$//$NON-NLS-2$
		}

		return null;
	}

	/**
	 * Returns the user token
	 * 
	 * @return user token
	 */
	public IUserToken getUserToken() {
		return (isAuthenticated) ? userToken : null;
	}

	/**
	 * Returns the user name
	 * 
	 * @return user name
	 */
	public String getUsername() {
		return username;
	}

	public Calendar getSessionCreation() {
		return creation;
	}

	public Calendar getLoginCreation() {
		return loginCreation;
	}

	// ---------------------------- Register -----------------------------

	private void register() {
		// Removes any earlier listener first, so no more than one listener stays registered on a
		// factory.
		unregister();

		if (log.isDebugEnabled()) {
			logDebug("Registering WebviewFactoryClientListener"); //$NON-NLS-1$
		}
		webviewFactoryClientListener = new WebviewFactoryClientListener(this);
		userFactory.addPolicyFactoryClientListener(webviewFactoryClientListener);
		filledWorkflows = new Hashtable<String, Map<String, Object>>();
	}

	private void unregister() {
		if (webviewFactoryClientListener == null)
			return;

		if (log.isDebugEnabled()) {
			logDebug("Unregistering WebviewFactoryClientListener"); //$NON-NLS-1$
		}
		// This uses the current userFactory. The listener field is never cleared here, so a later
		// call may try to remove it again from a new factory.
		userFactory
				.removePolicyFactoryClientListener(webviewFactoryClientListener);
	}

	/**
	 * 
	 * @return Internal data, need to refresh new LdapUser info if user already
	 *         filled the webform.
	 */
	public Map<String, Map<String, Object>> getFilledWorkflows() {
		return filledWorkflows;
	}

	private void logDebug(String text) {
		log.debug("WEB - " + getUsername() + " - " + text); //$NON-NLS-1$
	}

	@SuppressWarnings("unused")
	private void logWarn(String text) {
		log.warn("WEB - " + getUsername() + " - " + text); //$NON-NLS-1$
	}

	private void logError(String text, Throwable e) {
		log.error("WEB - " + getUsername() + " - " + text, e); //$NON-NLS-1$
	}

	public Browser getBrowser() {
		return this.browser;
	}

	public void setBrowser(Browser browser) {
		this.browser = browser;
	}

	@Override
	public Object getAttribute(String wvFolder, String attributeName) {
		// When a webview's attributes are shared, every lookup goes to the application-wide store
		// instead of this visitor's own maps. The overrides below follow the same rule.
		if (areAttributesSharedForWebview(wvFolder)) {
			return getWebApplication().getAttribute(wvFolder, attributeName);
		}
		return super.getAttribute(wvFolder, attributeName);
	}

	@Override
	public HashMap<String, Object> getAttributes(String wvFolder) {
		if (areAttributesSharedForWebview(wvFolder)) {
			return getWebApplication().getAttributes(wvFolder);
		}
		return super.getAttributes(wvFolder);
	}

	@Override
	public WebView getWebView(String wvFolder) {
		if (areAttributesSharedForWebview(wvFolder)) {
			return getWebApplication().getWebView(wvFolder);
		}
		return super.getWebView(wvFolder);
	}

	@Override
	public WebviewCached getWebViewCached(String wvFolder) {
		if (areAttributesSharedForWebview(wvFolder)) {
			return getWebApplication().getWebViewCached(wvFolder);
		}
		return super.getWebViewCached(wvFolder);
	}

	@Override
	public boolean hasAttribute(String wvFolder, String attributeName) {
		if (areAttributesSharedForWebview(wvFolder)) {
			return getWebApplication().hasAttribute(wvFolder, attributeName);
		}
		return super.hasAttribute(wvFolder, attributeName);
	}

	@Override
	public void resetWebViewCached(String wvFolder) {
		// Shared webview caches belong to the application, so a visitor reset leaves them
		// untouched.
		if (!areAttributesSharedForWebview(wvFolder)) {
			super.resetWebViewCached(wvFolder);
		}
	}
}
