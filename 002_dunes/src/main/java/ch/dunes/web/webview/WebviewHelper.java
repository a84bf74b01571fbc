/*
 * Static helpers for the webview layer of a Tapestry application: they find webviews through a
 * factory client, validate them, and build page specification resources from application
 * resources. They also compose absolute and proxy-rewritten URLs from the request, convert values
 * to JSON or parameter strings, and resolve attributes and script actions. The only shared state
 * is the cached resources connector, chosen once from dev mode, and a single JSON converter. For
 * attributes and factories, `hasAttribute`, `getAttribute` and `getFactory` branch the same way.
 * With no cycle or an anonymous visitor they use application-wide data; otherwise they use the
 * visitor's own data.
 */
package ch.dunes.web.webview;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.ObjectToJson;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.webview.WebView;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.UtilMessage;
import ch.dunes.web.webview.engine.FileSystemResourcesConnector;
import ch.dunes.web.webview.engine.IResourcesConnector;
import ch.dunes.web.webview.engine.WebViewResourcesConnector;
import ch.dunes.web.webview.engine.WebviewResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.hivemind.Resource;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.INamespace;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.ServiceEncoding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewHelper {
  public static final Logger log = LoggerFactory.getLogger(WebviewHelper.class);

  /**
   * One converter instance serves every `objectToJson` call from all threads that reach this
   * class.
   */
  private static final ObjectToJson staticJsonConverter = new ObjectToJson();
  
  /**
   * Converts the result to Json. If the result is a string, it is returned
   * unchanged.
   * 
   * @param obj
   * @return the result in Json format
   */
  public static String objectToJson(Object obj){
    String json; 
    // Any non-String value goes to the converter, null included, so a String is trusted to already
    // be JSON and is returned untouched. A conversion failure becomes an
    // `ApplicationRuntimeException` that carries only the message text, not the original exception
    // as cause.
    if (!(obj instanceof String)) {
      try {
        json = staticJsonConverter.convertToJson(obj);
      } catch (ConvertorException e) {
        String errMsg = "Cannot convert result to Json : " + e.getMessage();
        log.error(errMsg);
        throw new ApplicationRuntimeException(errMsg);
      }
    }
    else {
      json = (String)obj;
    }
    return json;
  }

  /**
   * Overload resolution is by static type, so a `FinderResult` held in an `Object` variable
   * reaches the other overload. Both overloads wrap either conversion exception in a
   * `RuntimeException` that keeps the cause.
   */
  public static final String objectToParam(FinderResult fr) {
    try {
      StringRepresentation representation = new StringRepresentation(fr);
      String parameter = representation.toParam();
      return parameter;
    } catch (UnsupportedTypeException e) {
      throw new RuntimeException("Unable to convert to string", e);
    } catch (ConvertorException e) {
      throw new RuntimeException("Unable to convert to string", e);
    }
  }
  
  public static final String objectToParam(Object obj) {
    try {
      StringRepresentation representation = new StringRepresentation(obj);
      String parameter = representation.toParam();
      return parameter;
    } catch (UnsupportedTypeException e) {
      throw new RuntimeException("Unable to convert to string", e);
    } catch (ConvertorException e) {
      throw new RuntimeException("Unable to convert to string", e);
    }
  }

  /**
   * Created lazily by `getResourcesConnector` and then reused, so the dev-mode setting seen on the
   * first call fixes the connector type for the life of the class.
   */
  private static IResourcesConnector resourcesConnector = null;
  
  public static IResourcesConnector getResourcesConnector() {
    if (resourcesConnector == null) {
      // Dev mode serves webview files from the configured folder on disk. Otherwise resources come
      // through `WebViewResourcesConnector`, which is also the case that `checkWebView` and
      // `isWebviewPublished` treat as subject to publication state.
      if (WebviewConstants.isDevMode()) {
        if (log.isTraceEnabled()) {
          log.trace("IResourcesConnector instance: FileSystemResourcesConnector");
        }
        resourcesConnector = new FileSystemResourcesConnector(WebviewConstants.getWebviewsFolderPath());
      } else {
        if (log.isTraceEnabled()) {
          log.trace("IResourcesConnector instance: WebViewResourcesConnector");
        }
        resourcesConnector = new WebViewResourcesConnector();
      }
    }
    return resourcesConnector;
  }

  /**
   * Retrieves all the webviews from the factory.
   * @param factory
   * @return All the webviews
   */
  public static Collection<WebView> getAllWebviews(VSOFactoryClient factory) {
    // Connection is checked first, so a disconnected factory always gives this message rather than
    // a lookup error. Any lookup exception is rethrown with only its message text.
    if (!factory.isConnected()) {
      throw new ApplicationRuntimeException("Factory not connected. See server log.");
    }
    Collection<WebView> webViews = null;
    try {
      webViews = factory.getAllWebViews();
    }
    catch (Exception e) {
      throw new ApplicationRuntimeException("Error when getting webviews: " + e.getMessage());
    }
    return webViews;
  }

  public static WebView getWebView(String wvFolder, VSOFactoryClient factory) {
    WebView webview = null;

    // Reserved folder names yield null before any factory access, so they never reach the
    // connection check or a lookup.
    if (WebviewConstants.isIllegalWebviewName(wvFolder)) {
      return null;
    }

    if (log.isDebugEnabled()) {
      log.debug("Retrieve webview " + wvFolder);
    }

    if (!factory.isConnected()) {
      throw new ApplicationRuntimeException("Factory not connected. See server log.");
    }

    try {
      webview = factory.getWebViewForUrlFolder(wvFolder);
    } catch (Exception e) {
      String msg = "Error when getting webview for url folder: " + wvFolder;
      log.warn(msg);
      throw new ApplicationRuntimeException(msg, e);
    } 
    
    // Lookup by URL folder wins. The name lookup below is only tried in dev mode, and only when
    // this gives null.
    if (webview != null) {
      return webview;// found one
    }

    if (WebviewConstants.isDevMode() && wvFolder != null) {
      // retrieve by name, and give it the current url folder ...
      try {
        webview = factory.getWebViewForName(wvFolder);
      }
      catch (Exception e) {
        throw new ApplicationRuntimeException("Error when getting webview for name: " + e.getMessage());
      }
      // A webview found by name is accepted only if it has no URL folder of its own. It then gets
      // the requested folder, so later URL building uses it; a webview bound to another folder is
      // ignored and null is returned.
      if (webview != null && webview.getUrlFolder() == null) {
        webview.setUrlFolder(wvFolder);
        return webview;// found one
      }
    }
    // The debug message is skipped for values containing ':', which are namespaced names or file
    // names such as xxx:yyy.html.
    if (wvFolder != null && wvFolder.indexOf(":") == -1) {
      // display error only for webview without namespace, and not filename like xxx:yyy.html
      log.debug("Unable to find a webview associated with the '" + wvFolder + "' folder.");
    }
    return null;
  }

  public static Resource getDefaultSpecificationResource(String specName, boolean isPage, Locale locale, INamespace namespace,
                                                         IRequestCycle cycle, IResourcesConnector resourcesConnector, WebView webview) {
    // Only the application namespace is served. For pages, the shared DefaultWebviewPage.page
    // beside the application specification supplies the content under the requested spec name, so
    // every webview page gets the same default specification. Component requests and a missing
    // template give null.
    if (!namespace.isApplicationNamespace()) {
      return null;
    }
    if (isPage) {
      Resource specResource = namespace.getSpecificationLocation().getRelativeResource("DefaultWebviewPage.page");
      if (specResource != null) {
        URL url = specResource.getResourceURL();
        Object o = null;
        try {
          o = url.getContent();
          // If the URL content is not an `InputStream`, the method falls through and returns null.
          // An I/O error throws, with the dev-mode folder hint added by `getMessage` when the
          // file-system connector is used.
          if (o instanceof InputStream) {
            WebviewResource resource = null;
            resource = new WebviewResource(specName, locale, !isPage, namespace);
            resource.setResourcesConnector(resourcesConnector, webview);
            resource.setContent(asString((InputStream)o));
            return resource;
          }
        } catch (IOException e) {
          log.error("Error when getting DefaultWebviewPage.page content", e);
          throw new ApplicationRuntimeException(getMessage("Error when getting DefaultWebviewPage.page content: " + e.getMessage(), resourcesConnector));
        }
      }
    }
    return null;
  }

  /**
   * Unlike the overload above, this one does not check `isPage`, reads through `openStream`,
   * attaches no resources connector or webview, and reports errors without the dev-mode hint.
   */
  public static Resource getDefaultSpecificationResource(String specName, boolean isPage, Locale locale, INamespace namespace,
                                                         IRequestCycle cycle) {
    if (!namespace.isApplicationNamespace()) {
      return null;
    }
    
    Resource specResource = namespace.getSpecificationLocation().getRelativeResource("DefaultWebviewPage.page");
    if (specResource != null) {
      URL url = specResource.getResourceURL();
      InputStream o = null;
      try {
        o = url.openStream();
        WebviewResource resource = null;
        resource = new WebviewResource(specName, locale, !isPage, namespace);
        resource.setContent(asString(o));
        return resource;
      } catch (IOException e) {
        log.error("Error when getting " + specName + " content", e);
        throw new ApplicationRuntimeException("Error when getting "+specName+" content: " + e.getMessage());
      }
    }
    return null;
  }

  public static Resource getSecificationResource(String specName, boolean isPage, Locale locale, INamespace namespace,
                                                 IRequestCycle cycle, IResourcesConnector resourcesConnector, WebView webview) {
    // Loads the specification file named by `specName` itself, relative to the application
    // specification. It gives null when that file or its URL is missing, or when the URL content
    // is not a stream; the loaded text is wrapped exactly as in `getDefaultSpecificationResource`.
    if (!namespace.isApplicationNamespace()) {
      return null;
    }

    Resource specResource = namespace.getSpecificationLocation().getRelativeResource(specName);
    if (specResource != null && specResource.getResourceURL() != null) {
      URL url = specResource.getResourceURL();
      Object o = null;
      try {
        o = url.getContent();
        if (o instanceof InputStream) {
          WebviewResource resource = null;
          resource = new WebviewResource(specName, locale, !isPage, namespace);
          resource.setResourcesConnector(resourcesConnector, webview);
          resource.setContent(asString((InputStream)o));
          return resource;
        }
      } catch (IOException e) {
        log.error("Error when getting "+specName+" content", e);
        throw new ApplicationRuntimeException(getMessage("Error when getting "+specName+" content: " + e.getMessage(), resourcesConnector));
      }
    }
    return null;
  }

  /**
   * Reads the stream to its end in 2048-byte chunks, stopping when `read` returns -1; a read of 0
   * bytes writes nothing and loops. The bytes are decoded with the platform default charset.
   */
  public static final String asString(InputStream in) throws IOException {
    byte[] buffer = new byte[2048];
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    int bytesRead = in.read(buffer);
    while (bytesRead >= 0) {
      byteOut.write(buffer, 0, bytesRead);
      bytesRead = in.read(buffer);
    }
    return new String(byteOut.toByteArray());
  }

  /**
   * Same chunked read-to-end loop as `asString`, returning the raw bytes without decoding.
   */
  public static final byte[] asByteArray(InputStream in) throws IOException {
    byte[] buffer = new byte[2048];
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    int bytesRead = in.read(buffer);
    while (bytesRead >= 0) {
      byteOut.write(buffer, 0, bytesRead);
      bytesRead = in.read(buffer);
    }
    return byteOut.toByteArray();
  }

  public static void checkWebView(WebView webview, String wvFolder, IResourcesConnector resourcesConnector, IRequestCycle cycle) {
    // check webview
    if (WebviewConstants.isIllegalWebviewName(wvFolder)) {
      String list = "";
      for(String n : WebviewConstants.ILLEGAL_WEBVIEW_NAMES){
        list += n + ", "; 
      }
      list = list.substring(0, list.length() - 2);
      throw new ApplicationRuntimeException(getMessage("The URL folder '" + wvFolder 
          + "' is not a valid webview folder name. List of webview folder name protected: "+ list, resourcesConnector));
    }
    if (webview == null) {
      throw new ApplicationRuntimeException(getMessage("The webview with the URL folder '" + wvFolder + "' does not exist." , resourcesConnector));
    }
    if (webview.webViewVersion < 1) {
      throw new ApplicationRuntimeException(getMessage("The webview '" + webview.getName() + "' is not set as compatible with version 3.1.", resourcesConnector));
    }
    // state 1 means published
    if (resourcesConnector instanceof WebViewResourcesConnector && webview.getState() != WebView.STATE_PUBLISHED) {
      UtilMessage.throwMessage("Not published webview error", "The webview '" + webview.getName() + "' is not published.", cycle,  wvFolder);
    }
    if (log.isTraceEnabled()) {
      log.trace("Checking of the '" + webview.getName() + "' webview OK.");
    }
  }

  /**
   * Looks the folder up through the visitor's own factory. If the visitor can see it, access is
   * granted. If the application does not know the folder at all, access is refused silently. If
   * the application knows it but the user cannot see it, a warning names the user before refusing.
   * Only `FactoryException` is caught; errors thrown by `getWebView` propagate.
   */
  public static boolean hasAcceesForWebview(WebVisitor visitor,String wvFolder){
    WebView webview = null;
    try {
      webview = WebviewHelper.getWebView(wvFolder, visitor.getUserFactory());
    } catch (FactoryException e) {
      log.error("error when getting factory", e);
      return false;
    }
    if(webview != null){
      return true;
    } 
    else if (WebApplication.getWebApplication().getWebView(wvFolder) == null){
      return false;
    }

    log.warn("User " + visitor.getUsername() +" doesn't have access right to the webview "+ WebApplication.getWebApplication().getWebView(wvFolder).getName());

    return false;

  }
  public static boolean isWebviewPublished(WebView webview, IResourcesConnector resourcesConnector) {
    if (resourcesConnector instanceof WebViewResourcesConnector) {
      // Mirrors the publication check in `checkWebView`: only the `WebViewResourcesConnector` case
      // looks at state.
      return webview.getState() == WebView.STATE_PUBLISHED;
    }
    // no webview state when in dev mode => always return true
    return true;
  }

  public static String getWebviewFolder(String pagename) {
    if(pagename == null){
      return null;
    }
    String wvFolder = pagename;
    // The folder is the page name up to its first '/': "shop/Home" gives "shop", and a name
    // without '/' is returned whole.
    int end = wvFolder.indexOf("/");
    if (end != -1) {
      wvFolder = wvFolder.substring(0, end);
    }
    return wvFolder;
  }

  public static String getWebviewFolder(IPage page) {
    return getWebviewFolder(page.getPageName());
  }

  public static String getWebviewFolder(IComponent component) {
    return getWebviewFolder(component.getPage());
  }

  private static String getServerUrl(IRequestCycle cycle) {
    String serverName = cycle.getInfrastructure().getRequest().getServerName();
    int port = cycle.getInfrastructure().getRequest().getServerPort();
    String scheme = cycle.getInfrastructure().getRequest().getScheme();
    // Port 80 is left out whatever the scheme, and every other port is kept. So an https request
    // on 443 gives scheme, host and ":443", while http on 80 gives only scheme and host.
    if (port == 80) {
      return scheme+"://" + serverName ;    
    }
    return scheme+"://" + serverName + ":" + port;
  }

  private static String getServerUrl(IPage page) {
    return getServerUrl(page.getRequestCycle());
  }
  public static String getWebAppUrl(IRequestCycle cycle) {
    // return base url + context path ex: http://127.0.0.1:8080/vso
    return getServerUrl(cycle) + cycle.getInfrastructure().getContextPath();
  }

  private static String getWebAppUrl(IPage page) {
    return getWebAppUrl(page.getRequestCycle());
  }

  private static String getWebAppUrl(IComponent component) {
    return getWebAppUrl(component.getPage().getRequestCycle());
  }

  public static String getProxyUrlAttributeValue(String wvFolder) {
    if (WebviewConstants.isIllegalWebviewName(wvFolder)) {
      return null;
    }
    WebApplication webApp = WebApplication.getWebApplication();
    // The proxy URL is read from the application's cached webview entry; a reserved name or an
    // uncached folder gives null.
    WebviewCached cached = webApp.getWebViewCached(wvFolder);
    if(cached == null) return null;
    return cached.getProxyUrl();
  }
    
  
  public static String getProxyUrl(String wvFolder, IRequestCycle cycle, String url) {
    String proxyUrl = getProxyUrlAttributeValue(wvFolder);
    if (proxyUrl != null) {
      String webviewUrl = getWebAppUrl(cycle) + "/" + wvFolder;
      // Only URLs under the webview's own base are rewritten. With base B, folder "shop" and proxy
      // P, the URL B/shop/page.html becomes P/page.html, while B/other/page.html is returned
      // unchanged. Without a proxy URL nothing changes.
      if (url.startsWith(webviewUrl)) {
        url = url.substring(webviewUrl.length());
        url = proxyUrl + url;
      }
    }
    return url;
  }
  

  private static String getWebviewUrl(IPage page) {
    final String wvFolder = getWebviewFolder(page);
    String proxyUrl = getProxyUrlAttributeValue(wvFolder);
    // A configured proxy URL replaces the whole webview base; otherwise the base is the web
    // application URL plus "/" and the folder.
    if(proxyUrl != null) return proxyUrl;
    return getWebAppUrl(page) + "/" + wvFolder;
  }

  public static String getWebviewUrl(IComponent component) {
    return getWebviewUrl(component.getPage());
  }

  public static String getPageUrl(WebviewPage page, boolean withQuerryString) {
    String url = getWebAppUrl(page);
    // The page name already starts with the webview folder. So "shop/Home" gives B/shop/Home.html,
    // followed by the raw query string when requested and present, before `getProxyUrl` possibly
    // rewrites the prefix.
    url += "/" + page.getPageName();
    url += ".html";
    if (withQuerryString && page.getRequest().getQueryString() != null) {
      url += "?" + page.getRequest().getQueryString();
    }
    String wvFolder = getWebviewFolder(page);
    url = getProxyUrl(wvFolder, page.getRequestCycle(), url);
    
    return url;
  }

  private static String getPageUrl(IComponent component) {
    return getPageUrl(component.getPage());
  }

  public static String getMessage(String message, IResourcesConnector connector) {
    // In dev mode the message gets the configuration key and the folder path in use, to point at
    // the files being read. Any other connector, null included, leaves the message unchanged.
    if (connector instanceof FileSystemResourcesConnector) {
      return new StringBuilder().append(message)
        .append(" -- (DEV mode: ")
        .append("ch.dunes.vso.webview.engine.webviews-folder-path").append("=")
        .append(WebviewConstants.getWebviewsFolderPath())
        .append(")").toString();
    }
    return message;
  }

  /**
   * Converts a value in this format: aa_bb_cc or aa bb Cc or aa-bb-cc to his
   * camel format: AaBbCc
   * 
   * @param value
   * @return the camel format of the value
   */
  public static String transformToCamelFormat(String value) {
    StringBuilder camel = new StringBuilder();
    boolean upperCaseNextChar = false;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Separators are dropped and only set a flag, so runs of separators act as one, and a
      // trailing separator just vanishes. For example, "aa bb Cc" becomes "AaBbCc" and
      // "ceci_est-un test" becomes "CeciEstUnTest". Letters that already are upper case stay so,
      // as in "aBc" giving "ABc".
      if (c == ' ' || c == '-' || c == '_' || c == ':') {
        upperCaseNextChar = true;
      }
      else {
        if (i == 0 && Character.isLowerCase(c)) {
          c = Character.toUpperCase(c);
        }
        else if (upperCaseNextChar) {
          c = Character.toUpperCase(c);
          upperCaseNextChar = false;
        }
        camel.append(c);
      }
    }
    return camel.toString();
  }

  /**
   * converts a value in camel format to a one with
   * _ and lower cases : aaBb -> aa_bb
   * @param camelValue
   * @return the value with _ and lower cases
   */
  public static String transformFromCamelFormat(String camelValue){
    StringBuilder ret = new StringBuilder();
    for(int i = 0; i < camelValue.length(); i++){
      char c = camelValue.charAt(i);
      // Each upper-case letter is lower-cased and prefixed by '_' unless it is first.
      // "CeciEstUnTest" gives "ceci_est_un_test" and "ABC" gives "a_b_c". A round trip through
      // both methods therefore turns '-' and ' ' into '_'.
      if(Character.isUpperCase(c)){
        if(i != 0){
          ret.append('_');
        }
        ret.append(Character.toLowerCase(c));
      }
      else{
        ret.append(c);
      }
    }
    
    return ret.toString();
  }
  
  /**
   * translate the parameter value if the value starts with a special token like
   * attribute:
   * 
   * @param parameterValue
   * @return
   */
  public static Object translateParameter(String parameterValue, WebviewPage page) {
    return translateParameter(parameterValue, getWebviewFolder(page), page.getRequestCycle());
  }

  /**
   * translate the parameter value if the value starts with a special tag like
   * attribute:
   * 
   * @param parameterValue
   * @param wvFolder
   * @param cycle
   * @return
   */
  public static Object translateParameter(String parameterValue, String wvFolder, IRequestCycle cycle) {
    if (parameterValue == null) {
      return null;
    }
    // The value is URL-decoded before the prefix test. The "attribute:" prefix matches in any
    // case, and the rest keeps its case: "Attribute:userName" looks up "userName". The value is
    // read straight from the visitor, without the existence check and `NullObject` handling of
    // `getAttribute`.
    parameterValue =  Util.DecodeUrl(parameterValue);
    final String ATTRIBUTE = "attribute:";
    if (parameterValue.toLowerCase().startsWith(ATTRIBUTE)) {
      final String attributeName = parameterValue.substring(ATTRIBUTE.length());
      final Object attributeValue = WebVisitor.getWebVisitor(cycle).getAttribute(wvFolder, attributeName);

      return attributeValue;
    }
    return parameterValue;
  }

  /**
   * Used to translate the action parameters.
   * 
   * @param parametersValues
   * @param wvFolder
   * @param cycle
   * @return
   */
  public static Object[] translateParameters(List parametersValues, String wvFolder, IRequestCycle cycle) {
    // Order and size are kept. Only String entries are translated and the rest pass through
    // unchanged. No parameter list gives no parameters.
    if (parametersValues == null) {
      return new Object[0];
    }
    // The result has one slot per list entry, filled in iteration order, with non-String entries
    // copied by reference.
    final Object[] ret = new Object[parametersValues.size()];
    final Iterator iter = parametersValues.iterator();
    int i = 0;
    while (iter.hasNext()) {
      final Object next = iter.next();
      if (next instanceof String) {
        ret[i] = translateParameter((String)next, wvFolder, cycle);
      }
      else {
        ret[i] = next;
      }
      i++;
    }
    return ret;
  }

  public static void main(String[] args) {
    // Runs the two conversions on a sample: the value becomes "CeciEstUnTest" and then
    // "ceci_est_un_test", whose result is not kept.
    String myValue = "ceci_est-un test";
    String camel = transformToCamelFormat(myValue);
    transformFromCamelFormat(camel);
  }

  /**
   * converts a relative url attribute value to the absolute url for a component
   * null resolves to the webview url
   * url starting with http:// or https:// is kept as is
   * relative url starting with ~/ resolves to the webview
   * relative url starting with / resolves to the web application
   * any other relative url resolves to the webview
   * 
   * @param relativeUrl relative url attribute value
   * @param component
   * @return absolute value
   */
  public static String getAbsoluteUrl(String relativeUrl, IComponent component) {
    if (relativeUrl == null) {
      return getWebviewUrl(component);
    }
    if (relativeUrl.toLowerCase().startsWith("http://") || relativeUrl.toLowerCase().startsWith("https://")) {
      return relativeUrl;
    }
    if (relativeUrl.startsWith("~/")) {
      // `substring(1)` keeps the slash, so "~/img/a.png" becomes the webview URL followed by
      // "/img/a.png".
      return getWebviewUrl(component)+relativeUrl.substring(1); 
    }
    if (relativeUrl.startsWith("/")) {
      // Web app relative paths are also proxy rewritten when they fall under the webview base
      // checked by getProxyUrl.
      String url = getWebAppUrl(component) + relativeUrl;
      String wvFolder = getWebviewFolder(component);
      url = getProxyUrl(wvFolder, component.getPage().getRequestCycle(), url);
      return url;
    }
    // A plain relative path such as "img/a.png" is joined to the webview URL with a slash. That
    // URL is already the proxy URL when one is set.
    return getWebviewUrl(component)+"/"+relativeUrl;
  }

  /**
   * gets all parameters (or event context) for a serviceEncoding and convert them into a single string, 
   * with paramValue seperated with &
   * param may be paramName or paramName=value if value is not null or blank
   * 
   * @param encoding
   * @return parameterString or null if there are no parameters
   */
  public static StringBuilder getParameters(ServiceEncoding encoding) {
    StringBuilder parameters = null;
    boolean isFirstParameter = true;
    final String[] parameterNames = encoding.getParameterNames();
    // The builder exists only when there are parameter names. If names exist but have no values,
    // an empty builder is returned rather than null. Names with values ["1"] for a and [""] for b
    // give "a=1&b". Values are appended as is, without encoding.
    if (parameterNames.length > 0) {
      parameters = new StringBuilder();
    }
    for (String name : parameterNames) {
      for (String value : encoding.getParameterValues(name)) {
        if (isFirstParameter) {
          isFirstParameter = false;
        }
        else {
          parameters.append("&");
        }
        parameters.append(StringUtil.isBlank(value) ? name : name + "=" + value);
      }
    }
    return parameters;
  }

  public static Object getAttribute(String attributeName, IRequestCycle cycle, String wvFolder) {
    boolean isAuthenticated = false;
    if (cycle != null) {
      WebVisitor visitor = WebVisitor.getWebVisitor(cycle);
      isAuthenticated = visitor.isAuthenticated();
    }
    // Anonymous visitors and calls without a cycle read the application-wide attribute set, while
    // authenticated visitors read their own. Existence is checked through `hasAttribute`, which
    // branches the same way, so the check and the read hit the same store. A stored `NullObject`
    // stands for null and is returned as null. A missing attribute is logged and thrown.
    if (!isAuthenticated) { // no visitor || !isauthenticated, not in a cycle or anonymous
      if (hasAttribute(attributeName, cycle, wvFolder)) {
        final Object ret = WebApplication.getWebApplication().getAttribute(wvFolder, attributeName);
        if (ret instanceof TypeConverter.NullObject) {
          return null;
        }
        else {
          return ret;
        }
      }
      String msg = "The attribute '" + attributeName + "' doesn't exist in the webview attributes list. (webview folder:" + wvFolder + ")";
      log.error(msg);
      throw new ApplicationRuntimeException(msg);
    }
    else {
      if (hasAttribute(attributeName, cycle, wvFolder)) {
        WebVisitor visitor = WebVisitor.getWebVisitor(cycle);
        final Object ret = visitor.getAttribute(wvFolder, attributeName);
        if (ret instanceof TypeConverter.NullObject) {
          return null;
        }
        else {
          return ret;
        }
      }
      String msg = "The attribute '" + attributeName + "' doesn't exist in the webview attributes list. (webview folder:" + wvFolder + ")";
      log.error(msg);
      throw new ApplicationRuntimeException(msg);
    }
  }

  public static boolean hasAttribute(String attributeName, IRequestCycle cycle, String wvFolder) {
    if (cycle == null) {
      return WebApplication.getWebApplication().hasAttribute(wvFolder, attributeName);
    }
    WebVisitor visitor = WebVisitor.getWebVisitor(cycle);
    if (!visitor.isAuthenticated()) {
      // not in a cycle or anonymous
      return WebApplication.getWebApplication().hasAttribute(wvFolder, attributeName);
    }
    else {
      return visitor.hasAttribute(wvFolder, attributeName);
    }
  }

  public static Object executeAction(final String attributeName, Object[]actionParameters, String wvFolder, IRequestCycle cycle) {
    // The attribute must resolve to a `ScriptModule`; any other value, including null, is rejected
    // with an error naming the attribute.
    Object action = WebviewHelper.getAttribute(attributeName, cycle, wvFolder);
    if(!(action instanceof ScriptModule)){
      final String msg = "attribute " + attributeName + " is not an action";
      log.error(msg);
      throw new ApplicationRuntimeException(msg);
    }
    return executeAction((ScriptModule)action, actionParameters, wvFolder, cycle);
  }

  public static Object executeAction(final ScriptModule action, Object []actionParameters, String wvFolder, IRequestCycle cycle) {
    // The webview's own `actionEnableAuthorization` attribute decides whether the action runs with
    // authorization checks; only when it gives null does the configured default apply.
    Boolean withAuthorization = getAuthorizationStrategyForWebview(wvFolder, WebApplication.getWebApplication(cycle));
    if (withAuthorization == null) {
      // get authorization strategy from config
      withAuthorization = new Boolean(WebviewConstants.getDefaultAuthorizationStrategy());
    }
    return VsoScriptingHelper.ExecuteAction(action, WebVisitor.getWebVisitor(cycle), actionParameters, withAuthorization.booleanValue());
  }

  public static Boolean getAuthorizationStrategyForWebview(String wvFolder, WebApplication webApplication) {
    // is there a autorisationStrategy for this webview
    Object value = webApplication.getAttribute(wvFolder, "actionEnableAuthorization");
    if (value == null) {
      return null;
    }
    // A non-blank String is parsed by `new Boolean`, so only "true" in any case gives true and
    // "yes" gives false. A blank string, a missing attribute or any other type gives null, which
    // lets the caller fall back to the default.
    if (value instanceof String) {
      String v = (String)value;
      if (StringUtil.isBlank(v)) {
        return null;
      }
      return new Boolean(v);
    }
    else if (value instanceof Boolean) {
      return (Boolean)value;
    }
    return null;
  }
  
  public static IObjectFactory getFactory(IRequestCycle cycle) {
    try {
      // No cycle or an anonymous visitor gets the shared application factory; an authenticated
      // visitor gets its own. A `FactoryException` from either path is logged and turned into
      // null, so callers must handle a null factory.
      if (cycle == null) {
        return WebApplication.getWebApplication().getSharedFactory();
      }
      final WebVisitor visitor = WebVisitor.getWebVisitor(cycle);
      if (!visitor.isAuthenticated()) {
        return WebApplication.getWebApplication().getSharedFactory();
      }
      return visitor.getFactory();
    }
    catch (FactoryException e) {
      log.error("Error when getting factory in getFactory() method", e);
      return null;
    }
  }
}
