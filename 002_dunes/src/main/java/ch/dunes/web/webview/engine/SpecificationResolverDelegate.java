/*
 * Lets Tapestry find page and component specifications that live inside a webview rather than in
 * the application. findPageSpecification works out the webview folder and page name from the
 * request, checks the webview and hands off to findSpecification. findComponentSpecification
 * locates the webview from the page parameter and, when the component is not in the webview, falls
 * back to namespace or Overridable-prefixed specifications. findSpecification decides where the
 * .page or .jwc specification and the .html template come from (webview, WEB-INF or a default) and
 * parses the result. Both public methods fetch the shared resources connector lazily before their
 * first lookup.
 */
package ch.dunes.web.webview.engine;

import ch.dunes.model.webview.WebView;
import ch.dunes.web.webview.WebApplication;
import ch.dunes.web.webview.WebviewHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.logging.LogFactory;
import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.hivemind.Resource;
import org.apache.hivemind.impl.DefaultClassResolver;
import org.apache.hivemind.impl.StrictErrorHandler;
import org.apache.tapestry.INamespace;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.parse.SpecificationParser;
import org.apache.tapestry.resolver.ISpecificationResolverDelegate;
import org.apache.tapestry.spec.IComponentSpecification;
import org.apache.tapestry.spec.SpecFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegate for specification resolving
 *
 */
public class SpecificationResolverDelegate implements
        ISpecificationResolverDelegate
{
    /** The logger. */
    public static final Logger log = LoggerFactory.getLogger(SpecificationResolverDelegate.class);
    /**
     * Set by init on the first public call; both entry points test it, so the connector is fetched
     * once per instance.
     */
    private boolean isInitialized;
    /**
     * Connector from WebviewHelper, used for every webview existence check and passed to each
     * WebviewResource; it is null until init runs.
     */
    private IResourcesConnector resourcesConnector;

    private void init()
    {
        if (log.isTraceEnabled())
            log.trace("Initialization of SpecificationResolverDelegate");
        
        this.resourcesConnector = WebviewHelper.getResourcesConnector();
        this.isInitialized = true;
    }
    
    /**
     * Finds the specification for a page
     * @param cycle                The cycle
     * @param namespace            The namespace
     * @param webviewPagePath      The path to the page 
     */
    
    public IComponentSpecification findPageSpecification(IRequestCycle cycle,
            INamespace namespace, String webviewPagePath)
    {
        if (!isInitialized)
            init();
        
        // An explicit webview folder from the request parameter takes priority over one embedded
        // in the page path.
        String wvFolder = cycle.getParameter("webview");
        String pageName = null;
        // Any namespace other than the application's is treated as a library namespace.
        boolean isFromLibrary = !namespace.isApplicationNamespace();

        // If we are normally rendering an application-local page 
        // but somehow managed to get caught by this code, 
        // make sure that namespace resolution doesn't take place any further
        // by emptying the wvFolder parameter. You can only use namespaces 
        // with library pages and no explicit webview parameter is used.
        // NOTE: This check can be omitted if parsing information in wvFolder
        //       already takes care that the webview folder does not contain
        //       a slash
        if (isFromLibrary && webviewPagePath.indexOf("/")>-1)
        {
          wvFolder = null;
        }
        
        if (wvFolder != null)
        {   // explicit webview
            // With an explicit webview, the whole path, slashes included, is the page name inside
            // that webview.
            pageName = webviewPagePath;
        }
        else
        {   // no webview - look in URI
            // Without one, the path is split at its first slash: shop/catalog/Item gives folder
            // shop and page catalog/Item. A path with no slash names no webview, and the request
            // fails with an exception.
            int firstSlashPos = webviewPagePath.indexOf("/");
            if (firstSlashPos > -1)
            {
                wvFolder = webviewPagePath.substring(0, firstSlashPos);
                pageName = webviewPagePath.substring(firstSlashPos + 1);
            }
            else
            {
                throw new ApplicationRuntimeException(
                        WebviewHelper.getMessage("No webview specified in the url.", resourcesConnector));
            }
        }
        WebView webview = WebApplication.getWebApplication(cycle).
                getWebView(wvFolder);
        // The page named Message, in any letter case, is resolved without the webview check.
        if (!pageName.equalsIgnoreCase("Message"))
            WebviewHelper.checkWebView(webview, wvFolder,
                        resourcesConnector, cycle);
        
        // The true flag selects the .page specification name and the page search order.
        return findSpecification(cycle, namespace, pageName, true, webview);
    }

    /**
     * Finds a specification for a component
     * @param cycle                   The cycle
     * @param namespace               The namespace
     * @param type                    The component type
     */
    
    public IComponentSpecification findComponentSpecification(
            IRequestCycle cycle, INamespace namespace, String type)
    {
        if (!isInitialized)
            init();
        
        boolean isFromLibrary = !namespace.isApplicationNamespace();
        String libraryPrefix = namespace.getId();
        String componentName = type;
        
        // NOTE: we only support components for the current webview at the moment
        String wvFolder = WebviewHelper.
            getWebviewFolder(cycle.getParameter("page"));
        // The webview folder is derived from the page parameter; when none can be found, this
        // method resolves nothing and returns null.
        if (wvFolder == null)
            return null;
        
        WebView webview = WebApplication.getWebApplication(cycle).
            getWebView(wvFolder);
        // component must come from webview
        String componentPath = componentName + ".jwc";
        // Library components are looked up under system/<library id>/components and application
        // ones under components: type Menu in library lib gives system/lib/components/Menu.jwc.
        if (isFromLibrary)
            componentPath = "system/" + libraryPrefix + "/" +
                    "components" + "/" + componentPath;
        else
            componentPath = "components" + "/" + componentPath;
       
        // When no webview is found for the folder, the webview is skipped and the fallbacks below
        // apply.
        if (webview != null && resourcesConnector.
                isItemExist(componentPath, webview))
        {
            // Only the type is passed on; findSpecification builds the .jwc name itself.
            return findSpecification(cycle, namespace, type, false, webview);
        }
        else
        {
            if (!isFromLibrary)
            {
                // For application components, the same relative path is tried next to the
                // application specification; a resource without a URL counts as missing.
                Resource specResource = namespace.getSpecificationLocation().
                        getRelativeResource(componentPath);
                if (specResource != null && specResource.getResourceURL() != null)
                {
                    if (log.isTraceEnabled())
                        log.trace("The component '" + componentPath + "' was found in the components folder.");
                    return cycle.getInfrastructure().getSpecificationSource().
                        getComponentSpecification(specResource);
                }
            }
            else
            {
                // For library components, an Overridable-prefixed type declared in the library
                // namespace, for example OverridableMenu, stands in for a component that is not in
                // the webview.
                String overridableType = "Overridable" + type;
                String path = namespace.getSpecification().getComponentSpecificationPath(overridableType);
                if (path != null)
                    return namespace.getComponentSpecification(overridableType);
            }
            INamespace framework = 
                cycle.getInfrastructure().getSpecificationSource().getFrameworkNamespace();
            // No warning is logged for components that the framework namespace itself declares;
            // null is returned either way.
            if (!framework.containsComponentType(type)) {
                log.warn("Component '" + (isFromLibrary ? libraryPrefix + ":" + type : type) + "' not found");
            }
            return null;
        }
    }

    /**
     * Picks the source of a page or component specification and parses it. Pages try, in order: a
     * specification in the webview (with a webview template when one exists), then a template in
     * the webview with a local or default specification, then WEB-INF specifications or a default;
     * library pages finally fall back to an Overridable-prefixed page. Components are always read
     * through the webview.
     */
    private IComponentSpecification findSpecification(IRequestCycle cycle,
            INamespace namespace, String pageName, boolean isPage, WebView webview)
    {
        String specFileName = pageName + (isPage ? ".page" : ".jwc");
        String templateFileName = pageName + ".html";
        Resource specResource = null;
        // The engine locale drives the localized lookups in the namespace and is handed to every
        // WebviewResource.
        Locale locale = cycle.getEngine().getLocale();

        if (log.isTraceEnabled())
        {
            log.trace("Entering the findSpecification method.");
            log.trace("Spec name:" + specFileName);
            log.trace("Template name: " + templateFileName);
            log.trace("Webview name: " + (webview!=null?webview.getName():"null"));
            log.trace("Webview web folder: " + (webview!=null?webview.getUrlFolder():"null"));
            log.trace("The engine locale is " + locale.toString());
        }

        boolean isFromLibrary = !namespace.isApplicationNamespace();
        String libraryPrefix = namespace.getId();
        
        if (isPage)
        {
            ArrayList<String> specPaths = new ArrayList<String>();
            ArrayList<String> templatePaths = new ArrayList<String>();

            // Library pages get several candidate folders from WebviewEngineUtil; application
            // pages are looked up only at the webview root, as the single empty prefix shows.
            if (isFromLibrary)
            {
                specPaths = WebviewEngineUtil.
                    getPossiblePathsForPageSpecification(libraryPrefix);
                templatePaths = WebviewEngineUtil.
                    getPossiblePathsForPageTemplate(libraryPrefix);
            }
            else
            {
                specPaths.add("");
                templatePaths.add("");
            }

            // Search first in the webview folder
            boolean specNameFound = false;
            
            // Webview folder
            for (String specPath: specPaths)
            {
                // Candidate specification folders are tried in list order, and the first one that
                // exists ends the search.
                String specName = specPath + specFileName;
                if (resourcesConnector.isItemExist(specName, webview))
                {
                    boolean templateNameFound = false;
                    // and if a template also exists
                    for (String templatePath : templatePaths)
                    {
                        // Template folders are searched independently of which specification
                        // folder matched, so the template may come from a different candidate
                        // folder.
                        String templateName = templatePath + templateFileName;
                        if (resourcesConnector.isItemExist(
                                templateName, webview))
                        {
                            if (log.isTraceEnabled())
                                log.trace("HTML template and PAGE specification are stored within the webview.");
                            // Both files come from the webview: the resource reads the
                            // specification and is pointed at the template path that was found.
                            specResource = new WebviewResource(specName, locale, resourcesConnector, 
                                    webview, false, isFromLibrary, libraryPrefix, namespace);
                            ((WebviewResource)specResource).
                                    setTemplatePath(templateName);
                            templateNameFound = true;
                            break;
                        }
                    }
                    if (!templateNameFound)
                    {
                        if (log.isTraceEnabled())
                            log.trace("HTML template is stored within the WEB-INF folder and the PAGE specfication is stored within the webview.");
                        // The specification is in the webview but the template is not, so the
                        // resource is flagged to load its template from elsewhere.
                        specResource = new WebviewResource(specName, locale, 
                                resourcesConnector, webview, 
                                false, isFromLibrary, libraryPrefix, namespace);
                        ((WebviewResource)specResource).
                                setTemplateInWebview(false);
                    }
                    // Set only when a specification was found in the webview, which skips every
                    // later fallback.
                    specNameFound = true;
                    break;
                }
            }
            // Otherwise, if we have a page template:
            if (!specNameFound)
            {
                boolean templateNameFound = false;
                for (String templatePath : templatePaths)
                {
                    String templateName = templatePath + templateFileName;
                    // With no webview specification but a webview template, the namespace is first
                    // checked for a localized specification of the same name; this decides between
                    // a page-specific and a default specification.
                    if (resourcesConnector.isItemExist(
                            templateName, webview))
                    {
                        // First search for a localized version of the 
                        // page spec in the local (app namespace) app src folder 
                        // with respect to the locale.
                        specResource = namespace.getSpecificationLocation().
                                getRelativeResource(specFileName).
                                 getLocalization(locale);
                        if (specResource != null)
                        {
                            // A local page spec exists: use it
                            if (log.isTraceEnabled()) {
                                log.trace("HTML template is stored within the webview and " +
                                    "PAGE specification is stored within the WEB-INF folder.");
                            }
                            specResource = WebviewHelper.getSecificationResource(specFileName,
                                    isPage, locale, namespace, cycle,
                                    resourcesConnector, webview);
                        }
                        else
                        {
                            if (log.isTraceEnabled()) {
                                log.trace("HTML template is stored within the webview " +
                                    "and the default PAGE specification is stored within " +
                                    "the WEB-INF folder (DefaultWebviewPage.page).");
                            }
                            specResource = WebviewHelper.
                                getDefaultSpecificationResource(specFileName,
                                    isPage, locale, namespace, cycle,
                                    resourcesConnector, webview);
                        }
                        templateNameFound = true;
                        break;
                    }
                }
                if (!templateNameFound)
                {
                    // Otherwise, found a page specification in the WEB-INF
                    // folder
                    if (namespace.isApplicationNamespace())
                    {
                        // Only the application namespace reaches this branch, so the relative
                        // lookup runs against the application's specification location.
                        specResource = namespace.
                            getSpecificationLocation().
                            getRelativeResource(specFileName).
                            getLocalization(locale);

                        if (specResource != null)
                        {
                            if (log.isTraceEnabled())
                                log.trace("HTML template and PAGE " +
                                        "specification are stored within the " +
                                        "WEB-INF folder.");
                            
                            if (namespace.isApplicationNamespace())
                            {
                                // The unlocalized resource is handed to Tapestry's specification
                                // source, which returns the parsed specification directly and
                                // bypasses the parser below.
                                specResource = namespace.
                                    getSpecificationLocation().
                                    getRelativeResource(specFileName);
                                if (specResource != null)
                                    return cycle.getInfrastructure().
                                        getSpecificationSource().
                                        getPageSpecification(specResource);
                            }
                        }
                        else
                        {
                            // If no specification is found, then choose a default
                            if (log.isTraceEnabled())
                                log.trace("HTML template and default PAGE specification " +
                                    "are stored within the WEB-INF folder (DefaultWebviewPage.page).");
                            // Unlike the default lookup above, this call gets no connector or
                            // webview, since neither file was found in the webview.
                            specResource = WebviewHelper.
                                getDefaultSpecificationResource(specFileName,
                                    isPage, locale, namespace, cycle);
                        }
                    }
                    // If the page name comes from a library, then we take
                    // the page specification rather than the template
                    else if (isFromLibrary)
                    {
                        // Library pages resolve to an Overridable-prefixed page declared by the
                        // library, for example OverridableLogin for Login; when there is none, the
                        // error is logged and null is returned.
                        String overridableType = "Overridable" + pageName;
                        String path = namespace.
                                getSpecification().
                                    getPageSpecificationPath(overridableType);
                        if (path != null)
                            return namespace.getPageSpecification(overridableType);
                        else {
                            log.error("The method for retrieving page outisde the application namespace is not yet implemented. (" +
                                    namespace.getId() + ":" + pageName + ")");
                            return null;
                        }
                    }
                }
            }
        }
        else
        {
            // WEBVIEW COMPONENT ALL TOGHETER
            specResource = new WebviewResource(specFileName, locale, 
                    resourcesConnector, webview, true, isFromLibrary, libraryPrefix, namespace);
        }
        
        // Create a specification parser and parse the specification resource
        SpecificationParser parser = new SpecificationParser(
                new StrictErrorHandler(),
                LogFactory.getLog(SpecificationResolverDelegate.class),
                new DefaultClassResolver(), new SpecFactory());
        // A new parser is built for each call; pages and components use different parse methods,
        // matching the .page or .jwc name chosen at the start.
        IComponentSpecification specification = null;
        if (isPage)
            specification = parser.parsePageSpecification(specResource);
        else
            specification = parser.parseComponentSpecification(specResource);
        return specification;
    }
}
