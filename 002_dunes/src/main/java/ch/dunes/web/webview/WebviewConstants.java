/*
 * Holds the names, folder names and system property keys that the webview code shares, together
 * with small helpers that read them. The static checks read system properties on every call, so a
 * change at runtime is seen at the next check. Dev mode combines two of these settings: caching
 * must be disabled and a webviews folder path must be set.
 */
package ch.dunes.web.webview;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewConstants {
	
	public static final Logger log = LoggerFactory.getLogger(WebviewConstants.class);
	
	public static final String PAGE_PREFIX_FOR_LIBRARY = "Overridable";
	
	public static final String PARAM_disable_caching = "org.apache.tapestry.disable-caching";
	public static final String PARAM_webviews_folder_path = "ch.dunes.vso.webview.engine.webviews-folder-path";
	public static final String PARAM_webview_execute_action_with_authorization = "ch.dunes.vso.webview.action.enable-authorization";
	
	public static final String ATTRIBUTE_action_authorization_strategy = "actionEnableAuthorization";	
	public static final String ATTRIBUTE_boolean_areAttributesShared = "areAttributesShared";

	public static final String ATTRIBUTE_proxy_url = "proxyUrl";

	public static final String PREFIX_vmo_resource = "_RES_/";

	public static final String PREFIX_vmo_resource_attribute = "_ATT_";
	
	
	public static final String COMPONENTS_FOLDER = "components";

	public static final String COMPONENTS_TEMPLATES_FOLDER = "templates";
	
	public static final String SYSTEM_FOLDER = "system";

	public static final String RESOURCES_FOLDER = "resources";	

	public static final String PAGES_FOLDER = "pages";
	public static final String PARTIALS_FOLDER = "partials";
	public static final String COMMON_PAGES_FOLDER = "system";

	/**
	 * The order matters, because getDefaultPagesListText lists the pages in array order.
	 */
	public static final String DEFAULT_PAGES[] = {"default.html", "index.html" };
	
	
	/**
	 * These names are reserved because they clash with fixed folders or pages, among them the
	 * components and system folders.
	 */
	public static final String[] ILLEGAL_WEBVIEW_NAMES = { "app", "images", "css", "js", COMPONENTS_FOLDER, COMMON_PAGES_FOLDER, "Home" };
	
	/**
	 * The match is exact and case-sensitive, so "home" is allowed while "Home" is not. A null name
	 * always returns false.
	 */
	public static boolean isIllegalWebviewName(String name) {
		for (int i=0; i<ILLEGAL_WEBVIEW_NAMES.length; i++) {
			if (ILLEGAL_WEBVIEW_NAMES[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The entries are joined with commas and the last one with "or". For the two defaults this
	 * gives "default.html or index.html", and for three entries a, b, c it would give "a, b or c".
	 * An empty array returns null.
	 */
	public static String getDefaultPagesListText() {
		String defaultPagesMsg = null;
		for (int i=0; i<DEFAULT_PAGES.length;i++) {
			if (i==0) {
				defaultPagesMsg = DEFAULT_PAGES[i];
			} else if (i==(DEFAULT_PAGES.length - 1)) {
				defaultPagesMsg += " or " +DEFAULT_PAGES[i];
			} else {
				defaultPagesMsg += ", " +DEFAULT_PAGES[i];
			}
		}
		return defaultPagesMsg;
	}
	
	/**
	 * Only the exact lowercase string "true" disables caching, so "TRUE" or a missing property
	 * leaves it enabled.
	 */
	public static boolean isCacheDisabled() {
		return "true".equals(System.getProperty(PARAM_disable_caching));
	}
	public static boolean isDevMode() {
		// Both conditions must hold: the caching property is "true" and the folder path is set and
		// not empty.
		final boolean devMode = ((isCacheDisabled()) && (getWebviewsFolderPath()!= null && getWebviewsFolderPath().length()>0));
		return devMode;
	}
	
	public static String getWebviewsFolderPath() {
		return System.getProperty(PARAM_webviews_folder_path);
	}
	
	/**
	 * An unset property gives false. A set value is parsed case-insensitively, so only "true" in
	 * any case enables authorization.
	 */
	public static boolean getDefaultAuthorizationStrategy () {
		final String value = System.getProperty(PARAM_webview_execute_action_with_authorization);
		if (value!=null) {
			return Boolean.parseBoolean(value);
		}
		return false;
	}

	public static final String LOGOUT_PARAMETER = "logout"; 
	public static final String AUTOLOGIN_PARAMETER = "autologin";
	
	public static final String ERROR_MESSAGE_IE = "The browser has aborted.";

}
