/*
 * Serves webview items that are stored as server resource elements rather than inside the webview.
 * Only paths starting with "_RES_/" or "components/_RES_/" are handled. The prefix is removed
 * after URL decoding, and an "_ATT_<name>/..." path is rewritten to a path under the resource
 * category held in that webview attribute. ResourceElementHelper then fetches the element through
 * the webview's factory. The factory must be a SharedVSOFactoryClient; otherwise, or when the
 * element is missing or the server call fails, the methods return null or false.
 */
package ch.dunes.web.webview.engine;

import ch.dunes.model.IFolder;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.connection.SharedVSOFactoryClient;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementHelper;
import ch.dunes.model.webview.WebView;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.Util;
import ch.dunes.web.webview.WebviewHelper;

import java.rmi.RemoteException;

import org.apache.hivemind.ApplicationRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Link Tapestry project with the VSO resource elements.
 * 
 */
public class VsoResourcesConnector implements IResourcesConnector {

	public static final Logger log = LoggerFactory.getLogger(VsoResourcesConnector.class);

	public String getContentVersion(String itemPath, WebView webview) {
		if (webview == null)
			return "0.0";

		IObjectFactory f = webview.getFactory();

		if (f instanceof SharedVSOFactoryClient) {
			SharedVSOFactoryClient sf = (SharedVSOFactoryClient) f;
			if (isStartWithResourcePrefix(itemPath)) {
				itemPath = getResourcePath(itemPath);
				ResourceElement r = getResourceElement(itemPath, sf, webview.getUrlFolder());
				if (r != null)
					r.getVersion();
			}
		}
		return null;
	}

	/**
	 * Text of ".html" elements goes through WebviewTemplateParser, and other elements are returned
	 * as stored. A path without a resource prefix yields null.
	 */
	public String getTapestryFileContent(String componentName, WebView webview) {

		IObjectFactory f = webview.getFactory();

		if (f instanceof SharedVSOFactoryClient) {
			SharedVSOFactoryClient sf = (SharedVSOFactoryClient) f;
			if (isStartWithResourcePrefix(componentName)) {
				componentName = getResourcePath(componentName);

				ResourceElement r = getResourceElement(componentName, sf, webview.getUrlFolder());

				if (r != null) {
					if (componentName.endsWith(".html"))
						return WebviewTemplateParser.parse(getResourceElementContent(r), webview);
					else
						return getResourceElementContent(r);
				}
			}
		}
		return null;
	}

	public WebviewItemForCache getWebviewContent(String itemPath, WebView webview) {
		IObjectFactory f = webview.getFactory();

		if (f instanceof SharedVSOFactoryClient) {
			SharedVSOFactoryClient sf = (SharedVSOFactoryClient) f;
			if (isStartWithResourcePrefix(itemPath)) {
				// The lookup uses the decoded, unprefixed path. The cache item keeps the original
				// itemPath.
				String resPath = getResourcePath(itemPath);
				ResourceElement r = getResourceElement(resPath, sf, webview.getUrlFolder());
				if (r != null) {
					String mimeType = r.getMimeType();
					byte[] content = r.getResourceElementContent().getContent();
					return new WebviewItemForCache(content, mimeType, itemPath);
				}
			}
		}
		return null;
	}

	public boolean isItemExist(String itemPath, WebView webview) {
		// The prefix is checked before the webview is used, so a plain path returns false without
		// touching the factory.
		if (isStartWithResourcePrefix(itemPath)) {
			IObjectFactory f = webview.getFactory();

			if (f instanceof SharedVSOFactoryClient) {
				SharedVSOFactoryClient sf = (SharedVSOFactoryClient) f;
				itemPath = getResourcePath(itemPath);
				ResourceElement r = getResourceElement(itemPath, sf, webview.getUrlFolder());
				return (r != null);
			}
		}
		return false;
	}

	public String getDefaultPagename(WebView webview) {
		log.warn("method String getDefaultPagename(WebView webview) not implemented");
		return null;
	}

	public String getDefaultPagename(WebView webview, String folderPath) {
		log.warn("method getDefaultPagename(WebView webview, String folderPath) not implemented");
		return null;
	}

	private boolean isStartWithResourcePrefix(String itemPath) {
		return itemPath.startsWith("_RES_/") || itemPath.startsWith("components/_RES_/");
	}

	/**
	 * Decoding happens before the prefix is removed, while isStartWithResourcePrefix tests the raw
	 * path. For example, "components/_RES_/lib/x.html" becomes "lib/x.html".
	 */
	private String getResourcePath(String itemPath) {
		itemPath = decode(itemPath);
		if (itemPath.startsWith("_RES_/"))
			return itemPath.substring("_RES_/".length());
		else
			return itemPath.substring("components/_RES_/".length());
	}

	/**
	 * Example: "_ATT_cfg/img/logo.png" gives attribute name "cfg" and remainder "/img/logo.png".
	 * If that attribute is a category whose full name is "root/web/cfg", the result is
	 * "root/web/cfg/img/logo.png". A slash must follow the attribute name; without one, indexOf
	 * returns -1 and substring throws.
	 */
	private String retrievePathFromAttribute(String itemPath, String wvFolder) {
		itemPath = itemPath.substring("_ATT_".length());

		int slashPos = itemPath.indexOf("/");

		String attributeName = itemPath.substring(0, slashPos);

		Object attributeO = WebviewHelper.getAttribute(attributeName, null, wvFolder);
		
		if (attributeO instanceof ResourceElementCategory) {
			ResourceElementCategory cat = (ResourceElementCategory) attributeO;

			itemPath = itemPath.substring(slashPos);

			itemPath = getFullName(cat) + itemPath; // format: root/folder/config/<the path>
			return itemPath;
		} else {
			String msg = "The attribute '" + attributeName + "' is not a ResourceElementCategory or is null.";
			log.warn(msg);
			throw new ApplicationRuntimeException(msg);
		}
	}

	/**
	 * Server errors are logged and turned into null, so callers see the element as missing.
	 */
	private ResourceElement getResourceElement(String itemPath, IVSOFactory factory, String wvFolder) {
		if (itemPath.startsWith("_ATT_"))
			itemPath = retrievePathFromAttribute(itemPath, wvFolder);
		try {
			return ResourceElementHelper.getResourceElementWithPath(factory, itemPath);
		} catch (RemoteException e) {
			log.error(e.getMessage(), e);
		} catch (DunesServerException e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	public static void main(String[] args) {
	}
	
	private String getResourceElementContent(ResourceElement re) {
		byte[] b = re.getResourceElementContent().getContent();
		// The bytes are decoded with the platform default charset.
		return new String(b);
	}

	private String decode(String itemPath) {
		return Util.DecodeUrl(itemPath);
	}
	
	/**
	 * Walks up the parent folders to the root and prepends each name. A category "cfg" in folder
	 * "web" inside "root" gives "root/web/cfg".
	 */
	private String getFullName(ResourceElementCategory cat) {
		String fullName = cat.getName();

		IFolder folder = cat.getParentFolder();
		while (folder != null) {
			fullName = folder.getName() + "/" + fullName;
			folder = folder.getParentFolder();
		}
		return fullName;
	}
}
