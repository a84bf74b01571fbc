/*
 * Routes incoming webview URLs to the webview resources engine service. decode removes the session
 * id from the servlet path and leaves paths ending in "/app" alone. It splits any other path into
 * a root folder and a resource path. It then points the request at the "/app" servlet and stores
 * those values, plus any query parameters, under the names that WebviewResourcesService.service
 * reads.
 */
package ch.dunes.web.webview.engine;

import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebviewHelper;

import org.apache.tapestry.engine.ServiceEncoder;
import org.apache.tapestry.engine.ServiceEncoding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>WebviewResourcesServiceEncoder</code> implements the encoders for the webview resources engine service.
 */
public class WebviewResourcesServiceEncoder implements ServiceEncoder
{

	/**
	 * define a logger for this class.
	 */
	private static Logger log = LoggerFactory.getLogger(WebviewResourcesServiceEncoder.class);

	/**
	 * @param encoding
	 *            the encoding
	 * @see org.apache.tapestry.engine.ServiceEncoder#encode(org.apache.tapestry.engine.ServiceEncoding)
	 */
	public void encode(ServiceEncoding encoding)
	{

		String service = encoding.getParameterValue("service");
		if (!service.equals(WebviewResourcesService.SERVICE_NAME))
		{
			return;
		}

		log.error("public void encode(ServiceEncoding encoding) method not implemented");
	}

	/**
	 * @param encoding
	 *            the encoding
	 * @see org.apache.tapestry.engine.ServiceEncoder#decode(org.apache.tapestry.engine.ServiceEncoding)
	 */
	public void decode(ServiceEncoding encoding)
	{

		if (log.isTraceEnabled())
		{
			log.trace("Entering the decode method.");
		}

		String path = Util.removeJSessionId(encoding.getServletPath());

		StringBuilder parameters = WebviewHelper.getParameters(encoding);

		// the path contains only "/app"
		if (path.endsWith("/app"))
		{
			// Requests already aimed at the application servlet keep their own service and
			// parameters.
			return;
		}

		String[] splitted = Util.splitRootFolder(path);
		String webviewName = splitted[0];
		String resourcePath = splitted[1];

		// With neither a folder nor a resource path there is nothing to route, so the encoding
		// stays unchanged.
		if (webviewName == null && resourcePath == null)
		{
			return;
		}

		if (log.isTraceEnabled())
		{
			log.trace("Webview name: " + webviewName);
			log.trace("Resource path: " + resourcePath);
		}

		// route the request to the application servlet
		encoding.setServletPath("/app");

		encoding.setParameterValue("service", WebviewResourcesService.SERVICE_NAME);

		encoding.setParameterValue(WebviewResourcesService.PARAMETER_WEBVIEW_FOLDER, webviewName);
		// A null resource path makes the service redirect to the webview's default page.
		encoding.setParameterValue(WebviewResourcesService.PARAMETER_RESOURCE_PATH, resourcePath);

		if (parameters != null)
		{
			// The whole query travels as one value; the service appends it to default-page
			// redirects and reads "i" or "k" from it for ".att" resources.
			encoding.setParameterValue(WebviewResourcesService.PARAMETER_PARAMETERS, parameters.toString());

		}
	}
}
