package ch.dunes.web.webview.engine;

import ch.dunes.model.webview.WebView;
import ch.dunes.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;

import org.apache.hivemind.Resource;
import org.apache.tapestry.INamespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hivemind resource whose content comes from a webview through the resources connector rather than
 * from the file system; the content is read once in the constructor and served through an
 * in-memory URL.
 */
public class WebviewResource implements Resource
{

	public static final Logger log = LoggerFactory.getLogger(WebviewResource.class);

	/**
	 * locale
	 */
	private Locale locale;

	/**
	 * the component name
	 */
	private String componentName;

	/**
	 * the content of the resource
	 */
	private String content;

	/**
	 * the resource connector
	 */
	private IResourcesConnector resourcesConnector;

	/**
	 * the webview
	 */
	private WebView webview;

	/**
	 * the path of the template
	 */
	private String templatePath = null;

	/**
	 * set to <code>true</code> if the template is in components folder.
	 */
	private boolean isComponent = false;

	/**
	 * set to <code>true</code> if the template is physical located in a library.
	 */
	private boolean isLibrary = false;

	/**
	 * the library prefix.
	 */
	private String libraryPrefix;

	/**
	 * the namespace of the component
	 */
	private INamespace namespace;

	/**
	 * set to <code>true</code> if the template is located in the webview. Default is <code>true</code>. Set to <code>false</code> if the
	 * template is located in the class folder.
	 */
	private boolean isTemplateInWebview = true;

	/**
	 * Replaces connector and webview but does not reload the content, which stays as read at
	 * construction or set through setContent.
	 */
	public void setResourcesConnector(final IResourcesConnector resourcesConnector, final WebView webview)
	{
		this.resourcesConnector = resourcesConnector;
		this.webview = webview;
	}

	/**
	 * Set the namespace.
	 * 
	 * @param namespace
	 */
	public void setNamespace_(final INamespace namespace)
	{
		this.namespace = namespace;
	}

	/**
	 * Set the template path
	 * 
	 * @param templatePath
	 */
	public void setTemplatePath(String templatePath)
	{
		this.templatePath = templatePath;
	}

	/**
	 * Get the template path
	 * 
	 * @return the template path
	 */
	public String getTemplatePath()
	{
		return this.templatePath;
	}

	/**
	 * Set <code>true</code> if the template is located in the webview.
	 * 
	 * @param isTemplateInWebview
	 */
	public void setTemplateInWebview(Boolean isTemplateInWebview)
	{
		this.isTemplateInWebview = isTemplateInWebview;
	}

	/**
	 * Get the webview
	 * 
	 * @return the webview
	 */
	public WebView getWebView()
	{
		return this.webview;
	}

	/**
	 * @param componentName
	 * @param defaultLocale
	 */
	public WebviewResource(final String componentName, final Locale defaultLocale, final boolean isComponent, INamespace namespace)
	{
		this.componentName = componentName;
		this.locale = defaultLocale;
		this.content = null;
		this.isComponent = isComponent;
		this.namespace = namespace;
	}

	/**
	 * @param componentName
	 * @param defaultLocale
	 * @param resourceManager
	 */
	public WebviewResource(final String componentName, final Locale defaultLocale, final IResourcesConnector resourceManager, final WebView webview, final boolean isComponent, final boolean isLibrary,
			final String libraryPrefix, final INamespace namespace)
	{

		// The trace call dereferences defaultLocale and webview, so with trace enabled neither may
		// be null.
		if (log.isTraceEnabled())
		{
			log.trace("Constructor call: WebviewResource(" + componentName + ", " + defaultLocale.toString() + ", "
					+ (resourceManager != null ? resourceManager.getClass().getName() : "null") + ", " + webview.getName() + ")");
		}

		this.componentName = componentName;
		this.locale = defaultLocale;
		this.resourcesConnector = resourceManager;
		this.webview = webview;
		this.isComponent = isComponent;
		this.isLibrary = isLibrary;
		this.libraryPrefix = libraryPrefix;
		this.namespace = namespace;

		// Without a connector the content stays null and getResourceURL returns null.
		if (resourceManager != null)
		{
			if (isComponent)
			{
				if (isLibrary)
				{
					this.content = resourceManager.getTapestryFileContent("system/" + this.libraryPrefix + "/" + "components" + "/" + componentName,
							webview);
				}
				else
				{
					this.content = resourceManager.getTapestryFileContent("components/" + componentName, webview);
				}
			}
			else
			{
				this.content = resourceManager.getTapestryFileContent(componentName, webview);
			}
		}
		else
		{
			this.content = null;
		}
	}

	/**
	 * Set the content.
	 * 
	 * @param content
	 */
	public void setContent(String content)
	{
		this.content = content;
	}

	/**
	 * @see org.apache.hivemind.Resource#getLocale()
	 */
	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * @see org.apache.hivemind.Resource#getLocalization(java.util.Locale)
	 */
	public Resource getLocalization(final Locale locale)
	{
		if (componentName.endsWith(".html"))
		{
			return null;
		}

		return this;
	}

	/**
	 * @see org.apache.hivemind.Resource#getName()
	 */
	public String getName()
	{
		return componentName;
	}

	/**
	 * @see org.apache.hivemind.Resource#getPath()
	 */
	public String getPath()
	{
		// The URL folder wins over the webview name unless it is blank, for example folder "shop"
		// and name "Shop" give "/shop/Home.html".
		if (webview != null)
		{
			return "/" + (!StringUtil.isBlank(webview.getUrlFolder()) ? webview.getUrlFolder() : webview.getName()) + "/" + componentName;
		}
		return "/" + componentName;
	}

	/**
	 * @see org.apache.hivemind.Resource#getRelativeResource(java.lang.String)
	 */
	public Resource getRelativeResource(final String relativePath)
	{
		// Templates kept in the class folder are resolved the standard Hivemind way, not through
		// the webview.
		if (!this.isTemplateInWebview && relativePath.endsWith(".html"))
		{
			// if the component template is in components (!isTemplateInWebview) take default
			// resource loading method from hivemind
			Resource specResource = this.namespace.getSpecificationLocation().getRelativeResource(relativePath);
			return specResource;
		}

		if (resourcesConnector != null)
		{
			// The child keeps this resource's connector, webview, flags and namespace, so it is
			// looked up in the same place with the same prefix rule.
			WebviewResource res = new WebviewResource(relativePath, locale, resourcesConnector, webview, isComponent, isLibrary, libraryPrefix, namespace);
			res.setTemplatePath(this.templatePath);
			// A properties file missing from the webview falls back to the specification location;
			// other missing files still return the empty webview resource.
			if (relativePath.endsWith(".properties") && res.content == null)
			{
				Resource propResource = this.namespace.getSpecificationLocation().getRelativeResource(relativePath);
				return propResource;
			}
			else
			{
				return res;
			}
		}

		// If that doesn't work, then ask the standard
		// resource location for the resource.
		Resource specResource = this.namespace.getSpecificationLocation().getRelativeResource(relativePath);
		return specResource;
	}

	/**
	 * Get the URL from the template.
	 * 
	 * @see org.apache.hivemind.Resource#getResourceURL()
	 */
	public URL getResourceURL()
	{
		if (this.content == null)
		{
			return null;
		}

		try
		{
			// The handler carries the content, so opening this URL never reaches the network and
			// the "webview" scheme needs no registered handler.
			return new URL(null, "webview:///" + componentName, new VsoURLStreamHandler(this.content));
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		if (webview != null)
		{
			return "webview:/" + (!StringUtil.isBlank(webview.getUrlFolder()) ? webview.getUrlFolder() : webview.getName()) + "/" + getName();
		}
		return "context:/" + getName();
	}

	/**
	 * URL connection serving an in-memory template string.
	 */
	static class StringURLConnection extends URLConnection
	{
		private String template;

		/**
		 * Constructors the string URL connection.
		 * 
		 * @param url
		 * @param template
		 */
		public StringURLConnection(URL url, String template)
		{
			super(url);
			this.template = template;
		}

		/**
		 * Get if the resource exists.
		 * 
		 * @return <code>true</code> if the template is not <code>null</code>, <code>false</code> if the template is <code>null</code>
		 */
		public boolean exists()
		{
			return this.template != null;
		}

		/**
		 * @see java.net.URLConnection#connect()
		 */
		@Override
		public void connect()
		{
		}

		/**
		 * Always returns <code>false</code>.
		 */
		public boolean getAllowuserInteraction()
		{
			return false;
		}

		/**
		 * @see java.net.URLConnection#getContent()
		 */
		@Override
		public Object getContent()
		{
			return this.template;
		}

		/**
		 * @see java.net.URLConnection#getInputStream()
		 */
		@Override
		public InputStream getInputStream()
		{
			if (this.template == null)
			{
				return null;
			}
			// Encodes with the platform default charset, so non-ASCII templates depend on the JVM
			// setting.
			return new ByteArrayInputStream(this.template.getBytes());
		}

		/**
		 * Get the string from the VSO URL.
		 * 
		 * @return a string
		 */
		public String getString()
		{
			return this.template;
		}
	}

	/**
	 * Stream handler opening a {@link StringURLConnection} on the template.
	 */
	static class VsoURLStreamHandler extends URLStreamHandler
	{
		private String template;

		/**
		 * Constructors the Vso handler.
		 * 
		 * @param template
		 */
		VsoURLStreamHandler(String template)
		{
			this.template = template;
		}

		/**
		 * @see java.net.URLStreamHandler#openConnection(java.net.URL)
		 */
		@Override
		public URLConnection openConnection(URL url)
		{
			return new StringURLConnection(url, this.template);
		}
	}
}
