/*
 * Tapestry component that gives templates access to the enclosing webview page. Nearly every
 * method casts the component's page to WebviewPage and delegates to it, so the component works
 * only when placed on such a page. Query-string building goes to a utility class, JSON and
 * parameter encoding go to WebviewHelper, and a raw-mode switch is read once from a system
 * property.
 */
package ch.dunes.web.webview;

import ch.dunes.model.webview.WebView;
import ch.dunes.web.Browser;

import java.util.List;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IRequestCycle;

public class WebviewComponent extends BaseComponent {
		
	public WebviewPage getWebviewPage () {
		return ((WebviewPage)getPage());
	}

	public WebView getWebview() {
		return getWebviewPage().getWebview();
	}

	public IRequestCycle getRequestCycle() {
		return getPage().getRequestCycle();
	}

	/**
	 * The visitor is looked up from the page's current request cycle on each call, not kept by the
	 * component.
	 */
	public WebVisitor getWebVisitor() {
		return WebVisitor.getWebVisitor(getRequestCycle());
	}

	public Object getParameter(String parameterName) {
		return getWebviewPage().getParameter(parameterName);
	}

	public Object[] getParameters(String parameterName) {
		return getWebviewPage().getParameters(parameterName);
	}

	public String objectToJson(Object obj) {
		return WebviewHelper.objectToJson(obj);
	}
	
	public String objectToParam(Object obj) {
		return WebviewHelper.objectToParam(obj);
	}

	/**
	 * The default is passed on to the page unchanged, and the page decides when it applies.
	 */
	public Object getAttribute(String attributeName, Object defaultValue) {
		return ((WebviewPage)getPage()).getAttribute(attributeName, defaultValue);
	}

	public Object getAttribute(String attributeName) {
		return ((WebviewPage)getPage()).getAttribute(attributeName);
	}

	public Object[] translateParameters(List parametersValues) {
		return getWebviewPage().translateParameters(parametersValues);
	}

	/**
	 * No client id is kept: the getter always returns null and the setter discards its argument.
	 */
	public String getClientId() {
		return null;
	}
	public void setClientId(String id) {
	}

	public IAsset getDojoSource () {
		final WebviewPage page = getWebviewPage();
		final IAsset asset = page.getDojoSource();
		return asset;
	}
	
	public IAsset getDojoPath () {
		final WebviewPage page = getWebviewPage();
		final IAsset asset = page.getDojoPath();
		return asset;
	}

	public Browser getBrowser () {
		return getWebviewPage().getBrowser();
	}
	
	/* add the query parameter to the url */
	
	public String addQueryParameter(String url, String parameterName, Object parameterValue) {
		return UtilWebviewComponent.addQueyParameter(url, parameterName, parameterValue);
		
	}
	/* add the query parameter to the url if the condition is true */
	public String addQueryParameter(boolean condition, String url, String parameterName, Object parameterValue) {
		return UtilWebviewComponent.addQueyParameter(condition, url, parameterName, parameterValue);		
	}
	
	
	/**
	 * Read from the system property "webview.raw.enabled", false by default.
	 */
	private static boolean rawEnabled = Boolean.parseBoolean(System.getProperty("webview.raw.enabled",Boolean.FALSE.toString()));
	
	public boolean isRawEnabled() {
		return rawEnabled;
	}
}
