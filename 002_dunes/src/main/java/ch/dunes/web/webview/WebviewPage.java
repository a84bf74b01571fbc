/*
 * Acts as the common base for Tapestry pages that belong to a webview folder, giving templates
 * access to the visitor, webview attributes, URLs, request parameters and actions. Its main job is
 * the validation pass that Tapestry runs before each page: it sets no-cache headers, handles a
 * pending cache reset, logout and autologin requests, and lets some pages through without checks.
 * It then tries parameter-based logins and otherwise sends the visitor to a login page or answers
 * with 401. Which webview a page belongs to is always derived from the page through
 * WebviewHelper.getWebviewFolder. The webview is read from the visitor for logged-in users and
 * from the application otherwise.
 */
package ch.dunes.web.webview;

import ch.dunes.model.webview.WebView;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.AutoLoginParametersNotDefinedException;
import ch.dunes.vso.web.LoginDeniedException;
import ch.dunes.vso.web.RedirectCallback;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.UtilMessage;
import ch.dunes.vso.web.WebviewDeniedException;
import ch.dunes.web.Browser;
import ch.dunes.web.webview.components.PageBehavior;
import ch.dunes.web.webview.engine.WebViewResourcesConnector;
import ch.dunes.web.webview.pages.Login;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IPage;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.RedirectException;
import org.apache.tapestry.annotations.InjectObject;
import org.apache.tapestry.asset.ExternalAsset;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.apache.tapestry.html.BasePage;
import org.apache.tapestry.web.WebResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete pages must supply the abstract properties; Tapestry's page enhancement implements the
 * abstract accessors, and the annotated request getter is injected from the HttpServletRequest
 * service.
 */
public abstract class WebviewPage extends BasePage implements PageValidateListener {
	private static final Logger log = LoggerFactory.getLogger(WebviewPage.class);
	
	@InjectObject("service:tapestry.globals.HttpServletRequest")
	public abstract HttpServletRequest getRequest();
	public abstract String getPageTitle();
	
	public WebApplication getWebApplication() {	
		return WebApplication.getWebApplication(getRequestCycle());
	}

	public WebVisitor getWebVisitor() {
		return WebVisitor.getWebVisitor(getRequestCycle());
	}
	
	public String objectToJson(Object obj){
		return WebviewHelper.objectToJson(obj);
	}

	public String objectToParam(Object obj) {
		return WebviewHelper.objectToParam(obj);
	}

	public abstract String getFlashMessage();
	public abstract void setFlashMessage(String flashMessage);

	public abstract String getFlashType();
	public abstract void setFlashType(String flashType);

	public String getUsername() {
		return getWebVisitor().getUsername();
	}

	/**
	 * Builds a new User wrapper on each call from the visitor's LDAP user and this page; nothing
	 * is cached here.
	 */
	public User getUser() {
		return new User(getWebVisitor().getLdapUser(), this);
	}

	public boolean isCurrentPage(String pageName) {
		return getPageName().equals(pageName);
	}

	public abstract WebviewCached getWebViewCachedInMem();

	public abstract void setWebViewCachedInMem(WebviewCached webViewCached);

	/**
	 * Returns the webview where this page belong to. The value is cached.
	 * @return Webview
	 */
	public WebView getWebview() {
		// Anonymous visitors get the application's webview for the folder and bypass the per-page
		// cache, so the lookup repeats on every call.
		if (!getWebVisitor().isAuthenticated()) {
			return getWebApplication().getWebView(WebviewHelper
					.getWebviewFolder(this));
		}

		// Logged-in visitors first hit the copy cached on the page, then the visitor's own cache;
		// if the visitor has no entry for the folder, null is returned and nothing is cached.
		if (getWebViewCachedInMem() != null) {
			return getWebViewCachedInMem().getWebView();
		}

		String wvFolder = WebviewHelper.getWebviewFolder(this);
		WebviewCached webviewCached = getWebVisitor().getWebViewCached(wvFolder);
		if (webviewCached == null) {
			return null;
		} else {
			setWebViewCachedInMem(webviewCached);
			return webviewCached.getWebView();
		}
	}

	public HashMap getAttributes() {
		String webviewFolder = WebviewHelper.getWebviewFolder(this);
		// Like getWebview, attribute maps come from the application for anonymous visitors and
		// from the visitor once logged in.
		if (!getWebVisitor().isAuthenticated()) {
			return getWebApplication().getAttributes(webviewFolder);
		} else {
			return getWebVisitor().getAttributes(webviewFolder);
		}
	}

	public Object getAttribute(String attributeName) {
		return WebviewHelper.getAttribute(attributeName, getRequestCycle(),
								WebviewHelper.getWebviewFolder(this));
	}

	/**
	 * Checks presence first so a stored null value is returned as null rather than replaced by the
	 * default.
	 */
	public Object getAttribute(String attributeName, Object defaultValue) {
		if (hasAttribute(attributeName)) {
			return getAttribute(attributeName);
		} else {
			return defaultValue;
		}
	}

	public boolean hasAttribute(String attributeName) {
		return WebviewHelper.hasAttribute(attributeName, getRequestCycle(),
								WebviewHelper.getWebviewFolder(this));
	}

	/**
	 * get the url for the page (relative url)
	 */
	public String getPageUrl() {
		return WebviewHelper.getPageUrl(this, false);
	}

	/**
	 * get the url for the current request.
	 */
	public String getUrl() {
		// The servlet's request URL is passed through the proxy mapping for this page's webview
		// folder, so the result is the address as seen from outside.
		String url = getRequest().getRequestURL().toString();
		String wvFolder = WebviewHelper.getWebviewFolder(this);
		url = WebviewHelper.getProxyUrl(wvFolder, getRequestCycle(), url);
		return url;
	}

	/**
	 * get the url for the page including querry string (relative url)
	 */
	public String getPageUrlWithQuerryString() {
		return WebviewHelper.getPageUrl(this, true);
	}

	/**
	 * get the url for the webview where this page belong to
	 */
	public String getWebviewUrl() {
		return WebviewHelper.getWebviewUrl(this);
	}

	/**
	 * get the url including schema (http, https), host, ...
	 */
	public String getAbsoluteUrl(String relativeUrl) {
		return WebviewHelper.getAbsoluteUrl(relativeUrl, this);
	}

	public void Redirect(String url, boolean isUrlEncoded) {
		String urlDecoded = null;
		// Decoding happens before the URL is made absolute, so an encoded relative path such as
		// "%2Fdocs%2Fa" becomes "/docs/a" and then a full URL.
		if (isUrlEncoded) {
			urlDecoded = Util.DecodeUrl(url);
		} else {
			urlDecoded = url;
		}
		getRequestCycle().sendRedirect(getAbsoluteUrl(urlDecoded));
	}

	/**
	 * @deprecated use now LogoutService
	 */
	@Deprecated
	public void logout() {
		// Appending "?logout" makes pageValidate on the webview's start page see an empty logout
		// parameter, which it treats as a logout request.
		String url = getWebviewUrl() + "?logout";
		getRequestCycle().sendRedirect(url);
	}

	/**
	 * Checks that the current page belongs to a valid webview
	 * If the webview is not valid a exception will be thrown
	 */
	private void checkWebview() {
		// A null webview has three outcomes: no folder, or a folder the application does not know,
		// returns quietly; a folder the application knows means the logged-in visitor lacks access
		// and an access-denied message is raised.
		if (getWebview() == null) {
			String wvFolder = WebviewHelper.getWebviewFolder(this);
			if (wvFolder == null) {
				return;
			}

			WebviewCached webviewCached = WebApplication.getWebApplication().
											getWebViewCached(wvFolder);
			if (webviewCached == null) {
				return;
			}

			// authentication succeeded but the user has not access to the webview
			logDebug("has no access to the webview " + wvFolder);
			UtilMessage.throwMessage("Webview access denied",
					"You are not allowed to access this webview.", getRequestCycle(),
					wvFolder);
		}

		// check webview version compatibility
		if (getWebview().webViewVersion < 1) {
			throw new ApplicationRuntimeException("The webview '" +
					getWebview().getName() +
					"' is not set as compatible with version 3.1.");
		}

		// check published state
		if (WebviewHelper.getResourcesConnector() instanceof WebViewResourcesConnector) {
			if (getWebview().getState() != WebView.STATE_PUBLISHED) {
				throw new ApplicationRuntimeException("The webview '" +
						getWebview().getName() +
						"' is not published.");
			}
		}
	}

	public void pageValidate(PageEvent event) {
		// Called by Tapestry before the page renders; redirecting to the login page is enabled by
		// default unless a PageBehavior component says otherwise.
		pageValidate(event, true);
	}

	public void pageValidate(PageEvent event, boolean redirectToLoginPage) {
		// Flash values are copied from the request first, so they are set even when a later check
		// throws.
		defineFlash();

		// Logs each request of page in debug mode.
		if (log.isDebugEnabled()) {
			log.debug("WEB - " + getWebVisitor().getUsername() + " - Page request: "
					+ " " + getPageUrlWithQuerryString());
		}

		// Prevents Caching for all pages
		WebResponse res = event.getRequestCycle().getInfrastructure().getResponse();
		res.setHeader("Pragma", "no-cache");
		res.setHeader("Cache-Control", "no-cache");
		res.setHeader("Expires", "-1");

		// Tests if the tapestry cache must be reset
		WebApplication app = getWebApplication();
		// The flag is cleared before the reset so the next request does not trigger another reset;
		// the exception stops this page from rendering.
		if (app.isDiscardTapestryCache()) {
			app.setDiscardTapestryCache(false);
			resetService();
			throw new ApplicationRuntimeException(
					"Reseting of the tapestry cache. Please reload this page.");
		}

		WebVisitor visitor = getWebVisitor();
		// Controls if the visitor has requested for a logout
		String logoutValue = getRequestCycle().getParameter("logout");
		// Both "?logout" (empty value) and "?logout=true" count; "?logout=false" or any other
		// value is ignored, as is a logout from an anonymous visitor.
		if (visitor.isAuthenticated() && logoutValue != null
				&& (logoutValue.length() == 0 || logoutValue.equalsIgnoreCase("true")))
		{
			log.warn("logout request intercepted from the page instead of the LogoutService");
			logout();
		}

		// Controls if the request is an automated one
		String autologinValue = getRequestCycle().getParameter("autologin");
		// Uses the same empty-or-true rule as logout. An already auto-logged visitor skips
		// authentication, and each failure type is logged and rethrown with its own message.
		if (autologinValue != null && (autologinValue.length() == 0
				|| autologinValue.equalsIgnoreCase("true")))
		{
			if (!visitor.isAutoLogged()) {
				try {
					log.debug("autologin command");
					visitor.autoAuthenticate(getRequestCycle(), this);
				} catch (RemoteException e) {
					String msg = "Autologin mode: Cannot connect to host.";
					log.error(msg, e);
					throw new ApplicationRuntimeException(msg);
				} catch (LoginDeniedException e) {
					String msg = "Autologin mode: Invalid username/password.";
					log.error(msg, e);
					throw new ApplicationRuntimeException(msg);
				} catch (WebviewDeniedException e) {
					String msg = "Autologin mode: User has not access to the webview.";
					log.error(msg, e);
					throw new ApplicationRuntimeException(msg);
				} catch (AutoLoginParametersNotDefinedException e) {
					String msg = "Autologin configuration not defined.";
					log.error(msg, e);
					throw new ApplicationRuntimeException(msg);
				}
			}

			// After autologin, only the webview checks run; the page-name exemptions and parameter
			// logins below are skipped.
			checkWebview();
			return;
		}

		// These page-name tests exempt the configurator list, home, login, redirect-to-login and
		// dojo resource pages from every authentication and webview check.
		if (getPageName().equalsIgnoreCase("configurator-webview-list")) {
			return;
		}

		if (getPageName().equalsIgnoreCase("home")) {
			return;
		}

		if (getPageName().endsWith("/login")) {
			return;
		}

		if (getPageName().endsWith("/redirectToLogin")) {
			return;
		}

		if (getPageName().indexOf("system/resources/js/dojo") > -1) {
			// no authentication checks for dojo resource pages
			return;
		}

		if (visitor.isAuthenticated()) {
			checkWebview();
			return;
		}

		// Username/password parameters are tried only when both are non-blank. A failed attempt is
		// only logged, and processing falls through to the direct-login and redirect steps.
		String username = getRequest().getParameter("username");
		if (!StringUtil.isBlank(username)) {
			String password = getRequest().getParameter("password");
			if (!StringUtil.isBlank(password)) {
				try {
					getWebVisitor().authenticate(username, password,
							getRequestCycle(), this);

					if (getWebVisitor().isAuthenticated()) {
						logDebug("Authenticated by parameters");
						return;
					}
				} catch (RemoteException e) {
					log.error("RemoteException when login by parameter.");
				} catch (LoginDeniedException e) {
					log.info("LoginDeniedException when login by parameter: " +
							username);
				} catch (WebviewDeniedException e) {
					log.info("WebviewDeniedException when login by parameter: " +
							username);
				}
			}
		}

		String wvFolder = WebviewHelper.getWebviewFolder(this);
		// An empty folder means the page is outside any webview, so anonymous access is allowed.
		if (wvFolder.length() == 0) {
			// do not perform authentication tests on home page.
			return;
		}

		// direct login using request parameters
		String directLoginName = getRequest().getParameter("directLoginName");
		String directLoginPassword = getRequest().getParameter("directLoginPassword");
		String directLogoffURL = getRequest().getParameter("directLogoffURL");
		// Any one of the three direct-login parameters being non-blank switches to direct-login
		// mode, even if the name or password is missing.
		boolean directLogin = !StringUtil.isBlank(directLoginName)
			|| !StringUtil.isBlank(directLoginPassword)
			|| !StringUtil.isBlank(directLogoffURL);

		if (directLogin) {
			try {
				getWebVisitor().authenticate(directLoginName,
						directLoginPassword, getRequestCycle(), this);

				if (getWebVisitor().isAuthenticated()) {
					logDebug("Direct login: Authenticated by parameters");
					
					if (!StringUtil.isBlank(directLogoffURL)) {
						// keep the logoff url in the session
						HttpSession ses = getRequest().getSession(false);
						if (ses != null) {
							ses.setAttribute("directLogoffURL",
									directLogoffURL);
						}
					}

					return;
				}
			} catch (RemoteException e) {
				log.error("Direct login: RemoteException when login by " +
						"parameter.");
			} catch (LoginDeniedException e) {
				log.info("Direct login: LoginDeniedException when login by " +
						"parameter: " + directLoginName);
			} catch (WebviewDeniedException e) {
				log.info("Direct login: WebviewDeniedException when login by " +
						"parameter: " + directLoginName);
			}

			// When the error URL is absent or rejected, control continues, and because directLogin
			// is true the request ends in the 401 branch, not the login page.
			String directLoginErrorURL = getRequest().getParameter
				("directLoginErrorURL");
			// only a path of this site: a link of another site would send the user there
			if (!StringUtil.isBlank(directLoginErrorURL) && directLoginErrorURL.startsWith("/")
					&& !directLoginErrorURL.startsWith("//") && !directLoginErrorURL.startsWith("/\\")) {
				throw new RedirectException(directLoginErrorURL);
			}
		}

		// Requests judged Ajax by the Accept header get the folder's redirectToLogin partial
		// instead of a full login page, e.g. folder "sales" yields
		// "sales/system/vmo/partials/redirectToLogin".
		if (isAjaxRequest()) {
			String pagename = wvFolder + "/system/vmo/partials/redirectToLogin";

			pagename = getNamespace().constructQualifiedName(pagename);
			IPage redirect = event.getRequestCycle().getPage(pagename);
			throw new PageRedirectException(redirect);
		}

		// the first PageBehavior component of the page overrides the
		// login page redirection setting
		Map components = getComponents();
		Iterator it = components.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			Object component = pairs.getValue();

			if (!(component instanceof PageBehavior)) {
				continue;
			}

			PageBehavior pb = (PageBehavior) component;
			if (pb.getRedirectToLoginPage().equalsIgnoreCase("enabled")) {
				redirectToLoginPage = true;
			} else if (pb.getRedirectToLoginPage().equalsIgnoreCase("disabled"))
			{
				redirectToLoginPage = false;
			}

			break;
		}

		// The login page gets a RedirectCallback built from the current request before the
		// redirect exception hands control to it.
		if (!directLogin && redirectToLoginPage) {
			// redirect directly to the login page
			String pagename = wvFolder + "/login";

			pagename = getNamespace().constructQualifiedName(pagename);
			Login login = (Login) event.getRequestCycle().getPage(pagename);
			login.setCallback(new RedirectCallback(getRequest()));
			throw new PageRedirectException(login);
		} else {
			// For standard HTML requests we just send the 401 code
			try {
				WebResponse response = event.getRequestCycle()
						.getInfrastructure().getResponse();
				// The exception after sendError stops further page processing; an IOException
				// while sending is logged and wrapped instead.
				response.sendError(401,
						"You are not authenticated.");
				throw new ApplicationRuntimeException("You are not authenticated.");
			} catch (IOException e) {
				log.error("Error when sending error code 401");
				throw new ApplicationRuntimeException(
						"Error when sending error code 401", e);
			}
		}
	}

	/**
	 * Public static and non-final, so any code can change these shared defaults for all pages.
	 */
	public static String DEFAULT_FLASH_TYPE = "notice";
	public static String LOGIN_MESSAGE_ATTRIBUTE = "system_loginMessage";
	public static String DEFAULT_LOGIN_MESSAGE = "Login Successful.";

	/**
	 * Reads flash values through getParameter, so they are translated by WebviewHelper; only
	 * non-empty values overwrite the page properties.
	 */
	private void defineFlash() {
		try {
			String flashMessage = (String) getParameter("flashMessage");
			String flashType = (String) getParameter("flashType");

			if (flashMessage != null && flashMessage.length() > 0) {
				setFlashMessage(flashMessage);
			}

			if (flashType != null && flashType.length() > 0) {
				setFlashType(flashType);
			} else {
				flashType = DEFAULT_FLASH_TYPE;
			}
		} catch (NullPointerException e) {
			log.error("Trying to access Webview when outside the environment");
		}

		String tmp = getFlashMessage();
		if (tmp != null) {
			log.debug("Flash message: " + tmp);
		}
	}

	public void pageBeginRender(PageEvent event) {
	}

	/**
	 * Raw request values are always passed through WebviewHelper.translateParameter with this page
	 * as context, so the result may not be a String.
	 */
	public Object getParameter(String parameterName) {
		String paramValue = getRequestCycle().getParameter(parameterName);
		return WebviewHelper.translateParameter(paramValue, this);
	}

	public Object[] getParameters(String parameterName) {
		String[] paramValues = getRequestCycle().getParameters(parameterName);
		// Returns null, not an empty array, both when the parameter is absent and when it has no
		// values.
		if (paramValues == null || paramValues.length == 0) {
			return null;
		} else {
			Object[] ret = new Object[paramValues.length];
			for (int i = 0; i < paramValues.length; i++) {
				ret[i] = WebviewHelper.translateParameter(paramValues[i], this);
			}
			return ret;
		}
	}
	
	/**
	 * Translation here uses the webview folder and request cycle instead of the page, unlike
	 * getParameter.
	 */
	public Object[] translateParameters(List parametersValues) {
		return WebviewHelper.translateParameters(parametersValues, 
											WebviewHelper.getWebviewFolder(this), 
											getRequestCycle());
	}

	/**
	 * Reinitializes the shared WebApplication before redirecting to the webviewreset service under
	 * the context path, so the reset affects every visitor.
	 */
	private void resetService() {
		log.info("Redirect to Reset Service");
		WebApplication.getWebApplication().reinitialize();
		log.info("WEB - WebApplication object reinitilized");
		String url = getBaseURL() + "/app?service=webviewreset";
		getRequestCycle().sendRedirect(url);
	}

	public String getBaseURL() {
		// Returns the servlet context path, e.g. "/vco", which resetService prefixes to
		// "/app?service=webviewreset".
		return getPage().getRequestCycle().getInfrastructure().getContextPath();
	}

	public Object executeAction(String actionAttributeName,
			Object actionParameters) {

		// Arguments are normalized to an array: an Object[] is passed as is, a Collection becomes
		// its toArray result, any other object becomes a one-element array, and null stays null.
		Object[] params = null;
		if (actionParameters != null) {
			if (actionParameters instanceof Object[]) {
				params = (Object[]) actionParameters;
			} else if (actionParameters instanceof Collection) {
				params = ((Collection) actionParameters).toArray();
			} else {
				params = new Object[] { actionParameters };
			}
		}

		return UtilWebviewComponent.executeAction(actionAttributeName, params,
				this);
	}

	public Object executeAction(String actionAttributeName) {
		return UtilWebviewComponent.executeAction(actionAttributeName, null,
				this);
	}

	/**
	 * action log
	 */
	private void logDebug(String text) {
		log.debug("WEB - " + getUsername() + " - " + text);
	}

	private void logWarn(String text) {
		log.warn("WEB - " + getUsername() + " - " + text);
	}

	private void logError(String text, Throwable e) {
		log.error("WEB - " + getUsername() + " - " + text, e);
	}


	public IAsset getDojoSource() {
		// Both dojo assets point under the webview's own URL, which is why pageValidate exempts
		// "system/resources/js/dojo" pages from authentication.
		ExternalAsset asset = new ExternalAsset(getWebviewUrl() +
				"/system/resources/js/dojo/dojo.js", getLocation());
		return asset;
	}

	public IAsset getDojoPath() {
		ExternalAsset asset = new ExternalAsset(getWebviewUrl() +
				"/system/resources/js/dojo/", getLocation());
		return asset;
	}

	public boolean isAjaxRequest() {
		if(log.isDebugEnabled()) {
			log.debug("Accept: " + getRequest().getHeader("Accept"));
		}
		
		String accept = getRequest().getHeader("Accept");
		if(accept != null && accept.contains("text/javascript")
				&& accept.contains("application/xml")) {
			
			if(log.isDebugEnabled()) {
				log.debug("Request Type: XML_REQUEST");
			}
			
			return true;
		} else {
			if(log.isDebugEnabled()) {
				log.debug("Request Type: HTTP_REQUEST");
			}
			
			return false;
		}
	}

	public boolean isHttpRequest() {
		return !isAjaxRequest();
	}

	public Browser getBrowser(){
		WebVisitor v = WebVisitor.getWebVisitor(getRequestCycle());
		// The User-Agent is parsed only once per visitor; later calls reuse the stored Browser
		// even if the header changes.
		if(v.getBrowser() == null){
			v.setBrowser(new Browser(getRequest().getHeader("User-Agent")));
		}
		return v.getBrowser();
	}

	public String addQueryParameter(String url,
			String parameterName, Object parameterValue) {

		return UtilWebviewComponent.addQueyParameter(url,
				parameterName, parameterValue);
	}

	/**
	 * Delegates the condition to the helper together with the URL and parameter.
	 */
	public String addQueryParameter(boolean condition, String url,
			String parameterName, Object parameterValue) {

		return UtilWebviewComponent.addQueyParameter(condition, url,
				parameterName, parameterValue);
	}
	
	/**
	 * Sleeps 50 ms on the request thread before returning its text; if interrupted, the stack
	 * trace is printed and an error text is returned.
	 */
	public String getStringForTest() {
		try {
			Thread.sleep(50);
			
			return "It takes 50ms to display this string";
		} catch (InterruptedException e) {
			e.printStackTrace();
			
			return "Error when: It takes 50ms to display this string";
		}
	}
	
	public String getTime(){
		// Formats the current time in GMT using Date.toGMTString.
		return Calendar.getInstance().getTime().toGMTString();
	}
	
	/**
	 * Read once when the class loads from the system property webview.raw.enabled; parseBoolean
	 * gives true only for "true" in any case, and the default is false.
	 */
	private static boolean rawEnabled = Boolean.parseBoolean(System.getProperty("webview.raw.enabled", Boolean.FALSE.toString()));
	
	public boolean isRawEnabled(){
		return rawEnabled;
	}
}
