package ch.dunes.web.webview.engine;

import ch.dunes.model.webview.WebView;
import ch.dunes.web.webview.WebviewHelper;

import java.util.Locale;

import org.apache.hivemind.util.LocalizedNameGenerator;
import org.apache.hivemind.util.LocalizedResource;

/**
 * Finder class for resource especially for non-classloader 
 * web application. Try to find a localized resource according to the
 * given locale.
 * 
 */
public class LocalizedWebviewResourceFinder
{
    /**
     * Default constructor
     *
     */
    public LocalizedWebviewResourceFinder()
    {
        super();
    }

    /**
     * Tries to find a localized resource for a given locale and 
     * webview resources manager.
     * @param itemPath               The item path
     * @param locale                 The locale
     * @param webview                The webview
     * @return                       The found Localized Resource or null
     *                               if not found
     */
    
    public LocalizedResource resolve(String itemPath, Locale locale, WebView webview)
    {
        // The connector is fetched on every call, so whichever one the helper currently holds is
        // used.
        IResourcesConnector resourcesConnector = WebviewHelper.getResourcesConnector();
        String base = null;
        String extension = null;
        // The last dot splits the extension, so "a.b.html" gives base "a.b" and extension ".html";
        // a name without a dot gets an empty extension.
        int dotx = itemPath.lastIndexOf('.');
        if (dotx >= 0)
        {
            base = itemPath.substring(0, dotx); // everything up to but not including the dot
            extension = itemPath.substring(dotx); // dot and everything after it
        }
        else
        {
            base = itemPath;
            extension = "";
        }
        LocalizedNameGenerator generator = new LocalizedNameGenerator(base,
                locale, extension);
        // The generator yields names from most to least locale specific, for example
        // page_fr_CH.html, page_fr.html, page.html; the first existing one wins.
        while (generator.more())
        {
            String candidatePath = generator.next();
            if (resourcesConnector.isItemExist(candidatePath, webview))
                return new LocalizedResource(candidatePath, generator.getCurrentLocale());
        }
        return null;
    }
}
