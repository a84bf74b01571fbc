package ch.dunes.web.webview.engine;

import ch.dunes.io.FileHelper;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.webview.WebView;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.UtilMessage;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebApplication;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewConstants;
import ch.dunes.web.webview.WebviewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.hivemind.Resource;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.services.LinkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves webview files, context files and resource elements for the "webview-resources" service;
 * one instance handles every request, so the fields are shared.
 */
public class WebviewResourcesService implements IEngineService
{

	private static Logger log = LoggerFactory.getLogger(WebviewResourcesService.class);

	public static final String SERVICE_NAME = "webview-resources";

	public static final String PARAMETER_WEBVIEW_FOLDER = "webview";

	public static final String PARAMETER_RESOURCE_PATH = "resource";

	public static final String PARAMETER_PARAMETERS = "parameters";

	public static final String VSO_RESOURCES_FOLDER = "system/resources/attributes/";

	public static final String VSO_RESOURCE_EXTENSION = ".att";

	/**
	 * Set to <code>true</code> if this service has been initialized.
	 */
	private boolean isInitialized;

	/**
	 * Boolean to set if the cache functionality of the resources is activated or not.
	 */
	private boolean isCacheDisabled;

	/**
	 * the resource connector
	 */
	private IResourcesConnector resourcesConnector;

	/**
	 * Get the <code>WebApplication</code>.
	 */
	WebApplication app;

	/**
	 * the response
	 */
	private HttpServletResponse response;

	/**
	 * the url factory
	 */
	private LinkFactory linkFactory;

	/**
	 * Sets the response.
	 * 
	 * @param response
	 *            the response
	 */
	public void setResponse(HttpServletResponse response)
	{
		this.response = response;
	}

	/**
	 * Set the URL factory
	 * 
	 * @param linkFactory
	 */
	public void setLinkFactory(LinkFactory linkFactory)
	{
		this.linkFactory = linkFactory;
	}

	/**
	 * @see org.apache.tapestry.engine.IEngineService#getName()
	 */
	public String getName()
	{
		return SERVICE_NAME;
	}

	/**
	 * Create a new URL.
	 * 
	 * @see org.apache.tapestry.engine.IEngineService#getLink(boolean, java.lang.Object)
	 */
	public ILink getLink(boolean post, Object parameter)
	{
		// The parameter must be an Object[] whose first element is the webview name; an optional
		// second element is the resource path.
		String webviewName = (String) ((Object[]) parameter)[0];
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAMETER_WEBVIEW_FOLDER, webviewName);
		if (((Object[]) parameter).length > 1)
		{
			String itemName = (String) ((Object[]) parameter)[1];
			parameters.put(PARAMETER_RESOURCE_PATH, itemName);
		}

		return linkFactory.constructLink(this, post, parameters, false);
	}

	/**
	 * Get the URL of the page.
	 * 
	 * @param baseUrl
	 *            the base URL
	 * @param webviewName
	 *            the name of the webview or the webview folder
	 * @param itemName
	 *            the name of the item
	 */
	public static String getEncodedURL(String baseUrl, String webviewName, String itemName)
	{

		String returnValue = baseUrl + webviewName;
		if (itemName != null && itemName.length() > 0)
		{
			returnValue += ("/" + itemName);
		}

		return returnValue;
	}

	/**
	 * Send the content to the browser.
	 * 
	 * @param webviewItem
	 *            the webview element that contains some informations (including the content) about the resource.
	 * @throws IOException
	 *             if an error occurs.
	 */
	private void sendOutput(WebviewItemForCache webviewItem) throws IOException
	{
		// A client disconnect is only logged at debug level, so the caller still caches the
		// content.
		try
		{
			response.setContentType(webviewItem.getMimeType());
			OutputStream output = response.getOutputStream();
			output.write(webviewItem.getContent());
			output.flush();
			response.flushBuffer();
		}
		catch (ClientAbortException e)
		{
			if (log.isDebugEnabled())
			{
				log.debug("The browser has aborted.");
			}
		}
		catch (IOException e)
		{
			log.error("Error when sending output.");
			throw e;
		}
	}

	/**
	 * Initializes the <code>WebviewResourcesService</code>.
	 * 
	 * @param cycle
	 *            the cycle
	 */
	private void init(IRequestCycle cycle)
	{

		if (log.isTraceEnabled())
		{
			log.trace("Initialization of WebviewResourcesService");
		}

		this.app = WebApplication.getWebApplication(cycle);
		this.resourcesConnector = WebviewHelper.getResourcesConnector();
		this.isCacheDisabled = WebviewConstants.isCacheDisabled();

		this.isInitialized = true;
	}

	/**
	 * @see org.apache.tapestry.engine.IEngineService#service(org.apache.tapestry.IRequestCycle)
	 */
	public void service(IRequestCycle cycle) throws IOException
	{

		// Lazy init without synchronization; concurrent first requests may both run init, which
		// only reassigns the same values.
		if (!this.isInitialized)
		{
			init(cycle);
		}

		String wvFolder = cycle.getParameter(PARAMETER_WEBVIEW_FOLDER);
		String itemPath = cycle.getParameter(PARAMETER_RESOURCE_PATH);
		String parameters = cycle.getParameter(PARAMETER_PARAMETERS);

		if (log.isTraceEnabled())
		{
			log.trace("Entering the service method.");
			log.trace("Resource path: " + itemPath);
			log.trace("Webview name: " + wvFolder);
			log.trace("The engine locale is " + cycle.getEngine().getLocale().toString());
			log.trace("Parameters: " + parameters);
		}

		// Page specifications are never served as raw files.
		if (itemPath != null && itemPath.endsWith(".page"))
		{
			sendError(HttpServletResponse.SC_FORBIDDEN, "resources with '.page' extension cannot be displayed");
			return;
		}

		// ".att" paths are resource elements and skip both the cache and the webview lookup.
		if (!StringUtil.isBlank(itemPath) && itemPath.endsWith(WebviewResourcesService.VSO_RESOURCE_EXTENSION))
		{
			this.resourceElementContent(cycle, wvFolder, itemPath, parameters);
			return;
		}

		if (log.isDebugEnabled())
		{
			this.logDebug(
					"Get resource " + (wvFolder == null ? "" : wvFolder) + "/" + (itemPath == null ? "" : itemPath),
					WebVisitor.getWebVisitor(cycle).getUsername());
		}

		String cacheKey = null;
		boolean putInCache = false;

		WebviewItemForCache webviewContent = null;
		if (itemPath != null && itemPath.length() > 0)
		{
			// The key includes the folder, so equal paths in different webviews do not collide,
			// for example "shop/img/a.png".
			cacheKey = itemPath;
			if (wvFolder != null)
			{
				cacheKey = wvFolder + "/" + itemPath;
			}
			// check to see if we've cached an output
			if (!this.isCacheDisabled && this.app.getWebviewItems().containsKey(cacheKey))
			{
				if (log.isTraceEnabled())
				{
					log.trace("Try to get the resource from the cache.");
				}
				webviewContent = this.app.getWebviewItems().get(cacheKey);
			}

			if (webviewContent != null)
			{
				this.sendOutput(webviewContent);
				return;
			}

			if (log.isTraceEnabled())
			{
				log.trace("Resource not found in the cache");
			}
			// Only requests with a non-empty path are cached; the put happens only after the
			// content is sent.
			putInCache = !this.isCacheDisabled;
		}

		if (wvFolder == null)
		{
			if (log.isTraceEnabled())
			{
				log.trace("The resource in not in a webview try to ge the resource from the context folder");
			}
			// Checked before the context lookup so that ".." segments and WEB-INF or META-INF
			// cannot be reached through the context root.
			if (!isPublicContextPath(itemPath))
			{
				sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			Resource res = cycle.getInfrastructure().getContextRoot().getRelativeResource(itemPath);

			if (res.getResourceURL() == null)
			{
				if (log.isDebugEnabled())
				{
					log.debug("The resource '" + itemPath + "' cannot be found in the context root.");
				}
				sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			byte[] contentB = null;

			try
			{
				InputStream stream = res.getResourceURL().openStream();
				contentB = WebviewHelper.asByteArray(stream);
			}
			catch (IOException e)
			{
				log.error("Error when getting content of the resource.");
				throw e;
			}

			String mimeType = MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(
					FileHelper.getExtension(itemPath));
			webviewContent = new WebviewItemForCache(contentB, mimeType, itemPath);

			this.sendOutput(webviewContent);
		}
		else
		{
			WebView webview = WebApplication.getWebApplication(cycle).getWebView(wvFolder);
			if (webview == null)
			{
				if (log.isDebugEnabled())
				{
					log.debug("The webview with folder '" + wvFolder + "' doesn't exist");
				}
				sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			// throwMessage is expected to end the request; the return only guards the case where
			// it does not.
			if (!WebviewHelper.isWebviewPublished(webview, this.resourcesConnector))
			{
				UtilMessage.throwMessage("Not published webview error",
						"The webview '" + webview.getName() + "' is not published.", cycle, wvFolder);
				return;
			}

			if (itemPath == null || itemPath.length() == 0)
			{

				if (log.isDebugEnabled())
				{
					log.debug("No resource. Redirect to the default page.");
				}
				String defaultPage = this.resourcesConnector.getDefaultPagename(webview);
				if (defaultPage == null)
				{
					this.throwNoDefaultPage(webview.getName(), cycle, wvFolder);
					return;
				}

				// The request ends after the redirect to the default page.
				cycle.sendRedirect(this.getWebviewUrl(cycle, wvFolder) + "/"
						+ (parameters == null ? defaultPage : defaultPage + "?" + parameters));
				return;
			}

			if (log.isTraceEnabled())
			{
				log.trace("Try to get the resource from webview.");
			}
			// Webview content wins over context files with the same path.
			webviewContent = this.resourcesConnector.getWebviewContent(itemPath, webview);

			if (webviewContent == null)
			{

				if (log.isTraceEnabled())
				{
					log.trace("Get the resource from the context folder.");
				}

				if (!isPublicContextPath(itemPath))
				{
					sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}

				// JavaScript under system/resources/js is mapped into WEB-INF only after the
				// public path check, so that folder is still reachable while the rest of WEB-INF
				// is not.
				if (itemPath.indexOf("system/resources/js/") > -1)
				{
					itemPath = itemPath.replaceAll("system/resources/js/", "WEB-INF/system/resources/js/");
				}

				Resource res = cycle.getInfrastructure().getContextRoot().getRelativeResource(itemPath);

				if (res.getResourceURL() == null)
				{
					// A path without a dot is treated as a folder and redirected to its default
					// page, for example "docs/" becomes "<webview url>/docs/<default page>".
					if (itemPath.indexOf(".") == -1)
					{
						if (itemPath.endsWith("/"))
						{
							itemPath = itemPath.substring(0, itemPath.length() - 1);
						}
						String defaultPage = this.resourcesConnector.getDefaultPagename(webview, itemPath);
						if (defaultPage == null)
						{
							this.throwNoDefaultPageForFolder(cycle, wvFolder, itemPath);
							return;
						}

						cycle.sendRedirect(this.getWebviewUrl(cycle, wvFolder) + "/" + itemPath + "/" + defaultPage);
						return;
					}

					// Reached when the resource is not a folder with a default page.
					if (log.isDebugEnabled())
					{
						log.debug("The resource '" + wvFolder + "/" + itemPath
								+ "' does not exist or cannot be found.");
					}
					sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}

				byte[] content = null;

				try
				{
					InputStream contentStream = res.getResourceURL().openStream();
					content = WebviewHelper.asByteArray(contentStream);
				}
				catch (IOException e)
				{
					log.error("Error when getting content of the resource.");
					throw e;
				}

				String mimeType = MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(
						FileHelper.getExtension(itemPath));
				webviewContent = new WebviewItemForCache(content, mimeType, itemPath);
			}
			this.sendOutput(webviewContent);
		}

		// Entries are added and never removed here, so the cache grows with each distinct path
		// requested.
		if (putInCache)
		{
			this.app.getWebviewItems().put(cacheKey, webviewContent);
		}
	}

	/**
	 * Send an error code for the actual response.
	 * 
	 * @param code
	 *            the HTTP code error to send
	 * @throws IOException
	 */
	private void sendError(final int code) throws IOException
	{

		try
		{
			response.sendError(code);
		}
		catch (IOException e)
		{
			log.error("Error when sending error code: " + code);
			throw e;
		}

	}

	/**
	 * Send an error code for the actual response.
	 * 
	 * @param code
	 *            the HTTP code error to send
	 * @param msg
	 *            the message to send
	 * @throws IOException
	 */
	private void sendError(final int code, String msg) throws IOException
	{

		try
		{
			response.sendError(code, msg);
		}
		catch (IOException e)
		{
			log.error("Error when sending error code: " + code + " - " + msg);
			throw e;
		}

	}

	/**
	 * Get the URL of the webview.
	 * 
	 * @param cycle
	 *            the actual cycle
	 * @param wvFolder
	 *            the folder of the webview
	 * @return a string representing the webview URL.
	 */
	private String getWebviewUrl(IRequestCycle cycle, String wvFolder)
	{
		String proxyUrl = WebviewHelper.getProxyUrlAttributeValue(wvFolder);
		if (proxyUrl != null)
		{
			return proxyUrl;
		}

		return WebviewHelper.getWebAppUrl(cycle) + "/" + wvFolder;
	}

	/**
	 * Get the content of a Resource ELement.
	 * 
	 * @param cycle
	 *            the request cycle
	 * @param webviewFolder
	 *            the webview folder
	 * @param itemPath
	 *            the path of the item
	 * @param parameters
	 *            the parameters
	 * @throws IOException
	 *             if and error occurs
	 */
	private void resourceElementContent(IRequestCycle cycle, String webviewFolder, String itemPath, String parameters)
			throws IOException
	{

		String resourceAttribute = null;
		int start = -1;
		int end = -1;

		// For "x/system/resources/attributes/pics.att" the attribute is "pics"; without that
		// folder the last path segment is used, for example "a/pics.att" also gives "pics".
		start = itemPath.indexOf(WebviewResourcesService.VSO_RESOURCES_FOLDER);

		if (start > -1)
		{
			end = itemPath.lastIndexOf(WebviewResourcesService.VSO_RESOURCE_EXTENSION);
			resourceAttribute = itemPath.substring(start + WebviewResourcesService.VSO_RESOURCES_FOLDER.length(), end);
		}
		else
		{
			start = itemPath.lastIndexOf("/");
			end = itemPath.lastIndexOf(WebviewResourcesService.VSO_RESOURCE_EXTENSION);
			resourceAttribute = itemPath.substring(start + 1, end);
		}

		WebVisitor visitor = WebVisitor.getWebVisitor(cycle);

		// Resource elements are served only to authenticated visitors.
		if (!visitor.isAuthenticated())
		{
			sendError(HttpServletResponse.SC_UNAUTHORIZED, "You are not authenticated. Cannot render the vmo-resource.");
			return;
		}

		ResourceElement re = null;

		// An index "i" takes precedence over a key "k"; an index that does not parse is passed on
		// as -1.
		String index = this.getParameter(parameters, "i");
		if (index != null)
		{
			int i = -1;
			try
			{
				i = Integer.parseInt(index);
			}
			catch (NumberFormatException e)
			{
				i = -1;
			}
			re = UtilWebviewComponent.getRessource(resourceAttribute, i, webviewFolder, visitor);
		}
		else
		{
			String key = this.getParameter(parameters, "k");
			re = UtilWebviewComponent.getRessource(resourceAttribute, key, webviewFolder, visitor);
		}

		// A missing element gives an empty 200 response, not an error.
		if (re == null)
		{
			OutputStream output = null;
			output = response.getOutputStream();
			output.flush();
			response.flushBuffer();
			return;
		}
		response.setContentType(re.getMimeType());
		OutputStream output = null;
		try
		{
			output = response.getOutputStream();
			output.write(re.getResourceElementContent().getContent());
			output.flush();
			response.flushBuffer();
		}
		catch (ClientAbortException e)
		{
			if (log.isDebugEnabled())
			{
				log.warn("The browser has aborted.");
			}
		}
		catch (IOException e)
		{
			log.error("Error when outputting resource element content.");
			throw e;
		}
	}

	/**
	 * Log a debug message.
	 * 
	 * @param text
	 *            the text to log
	 * @param username
	 *            the user name (will be put in front of the text)
	 */
	private void logDebug(String text, String username)
	{
		log.debug("WEB - " + username + " - " + text);
	}

	/**
	 * Check that a path stays inside the public part of the context root.
	 * 
	 * @param path
	 *            the requested path
	 * @return <code>false</code> if the path leaves the context root or points into WEB-INF or META-INF.
	 */
	private static boolean isPublicContextPath(String path)
	{
		// A null path counts as public, so the callers decide what happens with it.
		if (path == null)
		{
			return true;
		}
		boolean first = true;
		// Backslashes are treated as separators, so "..\WEB-INF" is also caught; empty and "."
		// segments are skipped, so "/./WEB-INF/x" is still rejected.
		for (String segment : path.replace('\\', '/').split("/"))
		{
			if (segment.length() == 0 || segment.equals("."))
			{
				continue;
			}
			if (segment.equals(".."))
			{
				return false;
			}
			// Only the first real segment is checked, so "a/WEB-INF" is allowed while "WEB-INF/a"
			// is not.
			if (first && (segment.equalsIgnoreCase("WEB-INF") || segment.equalsIgnoreCase("META-INF")))
			{
				return false;
			}
			first = false;
		}
		return true;
	}

	/**
	 * throw a user information page, telling that the webview has no default page
	 * 
	 * @param webviewName
	 *            the name of the webview
	 * @param cycle
	 *            the request cycle
	 * @param wvFolder
	 *            the folder of the web view
	 */
	private void throwNoDefaultPage(final String webviewName, IRequestCycle cycle, String wvFolder)
	{
		UtilMessage.throwMessage(
				"No default page defined",
				"The webview '"
						+ webviewName
						+ "' has no default page defined. A default page is a "
						+ "page located at th root of the webview and named "
						+ WebviewConstants.getDefaultPagesListText() + ".", cycle, wvFolder);
	}

	/**
	 * Throw a message to the user, telling that no default page was found for this folder.
	 * 
	 * @param cycle
	 *            the current cycle
	 * @param wvFolder
	 *            the folder of the web view
	 * @param itemPath
	 *            the path to the page that must be rendered
	 */
	private void throwNoDefaultPageForFolder(IRequestCycle cycle, String wvFolder, String itemPath)
	{
		UtilMessage.throwMessage(
				"No default page defined",
				"The webview folder '"
						+ wvFolder
						+ "/"
						+ itemPath
						+ "' does not contain any default page. A default page is a "
						+ "page named " + WebviewConstants.getDefaultPagesListText() + ".", cycle, wvFolder);
	}

	/**
	 * Get the parameter value of a query or a url.
	 * 
	 * @param query
	 *            the query or the url
	 * @param parameterName
	 * @return the value of the asked parameter, null if it does not exist.
	 */
	private String getParameter(String query, String parameterName)
	{
		parameterName = parameterName + "=";
		String index = null;
		if (query != null)
		{
			int iPos = query.indexOf(parameterName);
			if (iPos > -1)
			{
				index = query.substring(iPos + parameterName.length());
				if (index.indexOf("&") > -1)
				{
					index = index.substring(0, index.indexOf("&"));
				}
			}
		}
		return index;
	}
}
