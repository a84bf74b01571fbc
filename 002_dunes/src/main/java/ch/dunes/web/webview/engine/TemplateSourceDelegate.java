/*
 * Resolves, parses and caches the HTML template of a Tapestry page or component. findTemplate
 * works out the webview from the specification resource, or else from the "page" or "webview"
 * request parameter. It then builds candidate item paths with WebviewEngineUtil and reads the
 * first one the resources connector reports as existing. If none exists, it reads the template
 * from the classpath relative to the specification. The text is parsed with a resolver and parser
 * configured for this call. The result goes into the web application's template map, which also
 * answers later calls unless caching is disabled.
 */
package ch.dunes.web.webview.engine;

import ch.dunes.model.webview.WebView;
import ch.dunes.util.StringUtil;
import ch.dunes.web.webview.WebApplication;
import ch.dunes.web.webview.WebviewConstants;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.exceptions.TemplateNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.hivemind.Resource;
import org.apache.hivemind.util.LocalizedResource;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.ITemplateSourceDelegate;
import org.apache.tapestry.parse.ComponentTemplate;
import org.apache.tapestry.parse.ITemplateParserDelegate;
import org.apache.tapestry.parse.TemplateParseException;
import org.apache.tapestry.parse.TemplateParser;
import org.apache.tapestry.parse.TemplateToken;
import org.apache.tapestry.parse.TemplateTokenFactory;
import org.apache.tapestry.resolver.ComponentSpecificationResolverImpl;
import org.apache.tapestry.resolver.ISpecificationResolverDelegate;
import org.apache.tapestry.services.impl.DefaultParserDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates page and component templates in the webview items, falling back to
 * the application namespace, then parses and caches them.
 * 
 */
public class TemplateSourceDelegate implements ITemplateSourceDelegate {

	public static final Logger log = LoggerFactory.getLogger(TemplateSourceDelegate.class);

	/**
	 * Looks up the template in the webview items first, then in the classpath next to the
	 * specification, parses it and caches the result under a key built from the webview folder,
	 * the first candidate path, the template name and the locale.
	 */
	public ComponentTemplate findTemplate(IRequestCycle cycle, IComponent component, Locale locale) {
		IResourcesConnector resourcesConnector = WebviewHelper.getResourcesConnector();
		boolean isFile = false;
		Resource res = component.getSpecification().getSpecificationLocation();
		// A ".jwc" specification marks a component; anything else is handled as a page, and that
		// choice selects both the candidate paths and the classpath fallback below.
		isFile = res.getPath().endsWith(".jwc");
		WebApplication webapp = WebApplication.getWebApplication(cycle);
		WebView webview = null;
		if (res instanceof WebviewResource) {
			webview = ((WebviewResource) res).getWebView();
		}
		// This fallback applies when the specification is not a WebviewResource or carries no
		// webview. The "page" parameter takes precedence over "webview".
		if (webview == null) {
			String wvFolder = null;
			if (cycle.getParameter("page") != null) {
				wvFolder = WebviewHelper.getWebviewFolder(cycle.getParameter("page"));
			} else {
				wvFolder = cycle.getParameter("webview");
			}
			webview = webapp.getWebView(wvFolder);
		}

		String name = res.getName();
		int dotx = name.lastIndexOf('.');
		// Everything after the last dot is replaced by "html", so "Cart.jwc" (dotx 4) becomes
		// "Cart.html". A name without a dot gives dotx -1 and becomes just "html".
		name = name.substring(0, dotx + 1) + "html";

		ArrayList<String> itemPaths = new ArrayList<String>();
		char[] templateData = null;
		Resource baseTemplateLocation = null;
		boolean isFromLibrary = !component.getNamespace().isApplicationNamespace();
		boolean isInWebviewResource = false;
		String libraryPrefix = component.getNamespace().getId();

		// A library page whose WebviewResource has a template path uses that path alone. Other
		// library pages try the system page folders. An application page tries "" + name, which is
		// the name at the webview root. Components try the library-specific folders or the general
		// component folders.
		if (!isFile) {
			if (isFromLibrary) {
				if ((res instanceof ch.dunes.web.webview.engine.WebviewResource) && !StringUtil.isBlank(((WebviewResource) res).getTemplatePath())) {
					isInWebviewResource = true;
					WebviewResource wvres = (WebviewResource) res;
					itemPaths.add(wvres.getTemplatePath());
				} else {
					itemPaths = WebviewEngineUtil.getPossiblePathsForPageTemplate(libraryPrefix);
				}
			} else {
				itemPaths.add("");
			}
		} else {
			if (isFromLibrary) {
				itemPaths = WebviewEngineUtil.getPossiblePathsForComponentTemplate(libraryPrefix);
			} else {
				itemPaths = WebviewEngineUtil.getPossiblePathsForComponentTemplate();
			}
		}

		// Only the first candidate path is part of the key, so the key is the same whichever
		// candidate actually matches. Example: folder "shop", path "components/", name "Cart.html",
		// locale "en" gives "shop/components/Cart.html_en".
		String key = ((webview != null) ? (webview.getUrlFolder() + "/") : "") + itemPaths.get(0) + name + "_" + locale;

		// A cache hit returns the same ComponentTemplate instance to every caller with this key.
		if (!WebviewConstants.isCacheDisabled()) {
			if (webapp.getComponentTemplateItems().containsKey(key)) {
				return webapp.getComponentTemplateItems().get(key);
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("Retrieve template: " + key);
		}

		boolean found = false;
		// Candidates are tried in list order and the first existing item wins.
		for (String itemPath : itemPaths) {

			// A template path taken from the WebviewResource already names the file, so the
			// template name is not appended to it.
			if (!isInWebviewResource) {
				itemPath += name;
			}
			if (resourcesConnector.isItemExist(itemPath, webview)) {

				LocalizedWebviewResourceFinder finder = new LocalizedWebviewResourceFinder();
				LocalizedResource localizedResource = finder.resolve(itemPath, locale, webview);

				// A null from the finder ends the lookup with a null result. No later candidate,
				// no classpath fallback and no caching happen in that case.
				if (localizedResource == null)
					return null;

				// Both VsoResourcesConnector and WebViewResourcesConnector pass ".html" content
				// through WebviewTemplateParser before returning it.
				templateData = resourcesConnector.getTapestryFileContent(localizedResource.getResourcePath(), webview).toCharArray();
				found = true;
				break;
			}
		}

		if (!found) {
			// For the classpath, application pages are looked up next to their specification.
			// Components and library pages are looked up in a "templates/" subfolder.
			if (!isFile && !isFromLibrary) {
				baseTemplateLocation = res.getRelativeResource(name);
			} else {
				baseTemplateLocation = res.getRelativeResource("templates/" + name);
			}
			Resource localizedTemplateLocation = baseTemplateLocation.getLocalization(locale);

			// Pages get one more attempt in the specification's parent folder, for pages whose
			// specification sits in a package folder.
			if (!isFile && localizedTemplateLocation == null) {
				baseTemplateLocation = res.getRelativeResource("../" + name); // page
																				// without
																				// package
				localizedTemplateLocation = baseTemplateLocation.getLocalization(locale);
			}

			// Reaching here means neither the webview items nor the classpath produced a template,
			// so the call fails with TemplateNotFoundException.
			if (localizedTemplateLocation == null) {
				throw new TemplateNotFoundException(WebviewHelper.getMessage("Template '" + name + "' not found in webview folder '" + webview.getUrlFolder() + "' or in template application namespace.", resourcesConnector));
			}
			try {
				Object content = localizedTemplateLocation.getResourceURL().getContent();
				if (content instanceof InputStream) {
					InputStream is = (InputStream) content;
					templateData = WebviewHelper.asString(is).toCharArray();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// FINALLY, PARSE THE TEMPLATE

		// Inject a specification resolver, which helps us figure out
		// about namespaces and component types.

		ComponentSpecificationResolverImpl csi = new ComponentSpecificationResolverImpl();
		Log tlog = LogFactory.getLog(Parser.class);

		// The resolver shares the engine's application id, class finder, context root and
		// specification source, so component types named in the template resolve as they do
		// elsewhere in the application.
		csi.setApplicationId(cycle.getEngine().getInfrastructure().getApplicationId());
		csi.setClassFinder(cycle.getEngine().getInfrastructure().getClassFinder());
		csi.setContextRoot(cycle.getEngine().getInfrastructure().getContextRoot());

		ISpecificationResolverDelegate specDelegate = new SpecificationResolverDelegate();

		csi.setDelegate(specDelegate);
		csi.setSpecificationSource(cycle.getEngine().getInfrastructure().getSpecificationSource());
		csi.setLog(tlog);

		// initializeService runs only after every setter, so the service starts with all its
		// collaborators in place.
		csi.initializeService();

		// "jwcid" is the attribute that marks an element as a component in the template.
		ITemplateParserDelegate delegate = new DefaultParserDelegate(component, "jwcid", cycle, csi);
		TemplateParser parser = new TemplateParser();

		TemplateTokenFactory ttFactory = new TemplateTokenFactory();

		parser.setFactory(ttFactory);

		TemplateToken[] tokens;

		try {
			// The specification resource res is passed as the template's location for the parser.
			tokens = parser.parse(templateData, delegate, res);
		} catch (TemplateParseException ex) {
			throw new ApplicationRuntimeException(WebviewHelper.getMessage("Could not parse template '" + name + "' of the webview folder '" + webview.getUrlFolder() + "'.", resourcesConnector), ex);
		}

		ComponentTemplate c = new ComponentTemplate(templateData, tokens);

		// Finally, add it to the cache

		if (!WebviewConstants.isCacheDisabled()) {
			// The entry is stored under the key computed before the lookup. A later call with the
			// same webview, first candidate, name and locale gets this instance, whichever
			// candidate actually matched.
			webapp.getComponentTemplateItems().put(key, c);
		}

		return c;
	}

	// Used only as the logger category of the specification resolver
	class Parser {
	}

}
