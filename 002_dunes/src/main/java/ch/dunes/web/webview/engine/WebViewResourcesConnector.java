/*
 * Looks up items among the webview's own items first. When a path is not found there, it falls
 * back to a VsoResourcesConnector, which handles resource-element paths. It supplies template text
 * to Tapestry and bytes with a MIME type for caching. It finds the default page of a webview or of
 * a folder by testing WebviewConstants.DEFAULT_PAGES in order.
 */
package ch.dunes.web.webview.engine;

import ch.dunes.io.FileHelper;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.model.webview.IWebViewItemStringContent;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewItem;
import ch.dunes.model.webview.WebViewItemBinary;
import ch.dunes.model.webview.WebViewItemCss;
import ch.dunes.model.webview.WebViewItemHtmlContent;
import ch.dunes.model.webview.WebViewItemImage;
import ch.dunes.model.webview.WebViewItemTextContent;
import ch.dunes.model.webview.WebViewItemXmlContent;
import ch.dunes.web.webview.WebviewConstants;

import org.apache.hivemind.ApplicationRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewResourcesConnector implements IResourcesConnector  {
	
	public static final Logger log = LoggerFactory.getLogger(WebViewResourcesConnector.class);
	
	/**
	 * A single instance is created per connector and serves as the fallback for every item missing
	 * from the webview.
	 */
	private VsoResourcesConnector vsoResourcesConnector;
	
	public WebViewResourcesConnector() {
		if(log.isTraceEnabled())
			log.trace("Constructor call: WebViewResourcesManager()");
			
		vsoResourcesConnector = new VsoResourcesConnector();
	}

	/**
	 * A null webview gives false without consulting the fallback.
	 */
	public boolean isItemExist(String itemPath, WebView webview) {
		if (webview == null)
			return false;

		WebViewItem item = webview.getWebViewItemForPath(itemPath);
		
		if(log.isTraceEnabled())
			log.trace("The item '" + itemPath + "' " + (item != null ? "exists." : "doesn't exist."));
		
		if (item == null) {
			// retry from vso side
			return vsoResourcesConnector.isItemExist(itemPath, webview);
		}
		return true;
	}

	/**
	 * Unlike isItemExist, this method needs a non-null webview.
	 */
	public String getTapestryFileContent(String componentName, WebView webview) {
		WebViewItem item = webview.getWebViewItemForPath(componentName);

		if (item == null) {
			// retry from vso side
			return vsoResourcesConnector.getTapestryFileContent(componentName,
					webview);
		} else {
			String content = null;
			// String items are used as they are and binary items are decoded with the platform
			// default charset. Any other item type is rejected with ApplicationRuntimeException.
			if (item instanceof IWebViewItemStringContent) {
				content = ((IWebViewItemStringContent) item).getStringValue();
			} else if (item instanceof WebViewItemBinary) {
				content = new String(((WebViewItemBinary) item).getDatas());
			} else {
				throw new ApplicationRuntimeException("The file '/"+ webview.getUrlFolder() + "/" + componentName + "' type is unexpected.");
			}
			if (componentName.endsWith(".html")) {
				return WebviewTemplateParser.parse(content, webview);
			} else {
				return content;
			}
		}
	}
	
	public String getDefaultPagename(WebView webview) {
		// The first existing entry of DEFAULT_PAGES wins, so the array order sets the priority.
		// The method returns null if none exists.
		for(int i=0; i< WebviewConstants.DEFAULT_PAGES.length; i++) {
			if(isItemExist(WebviewConstants.DEFAULT_PAGES[i], webview))
				return WebviewConstants.DEFAULT_PAGES[i];
		}
		return null;
	}

	public String getDefaultPagename(WebView webview, String folderPath) {
		for(int i=0; i< WebviewConstants.DEFAULT_PAGES.length; i++) {
			// The returned name is relative to the folder and does not include folderPath.
			if(isItemExist(folderPath + "/" + WebviewConstants.DEFAULT_PAGES[i], webview))
				return WebviewConstants.DEFAULT_PAGES[i];
		}
		return null;
	}	
	
	public WebviewItemForCache getWebviewContent(String itemPath, WebView webview) {
		WebViewItem item = webview.getWebViewItemForPath(itemPath);
		
		if(item != null) {
			// The MIME type comes from the extension of the item's own path, not from itemPath.
			String mimeType = MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(FileHelper.getExtension(item.getPath()));
			byte[] content = null;

			if (item instanceof WebViewItemHtmlContent) {
				content = ((WebViewItemHtmlContent) item).getHtmlContent().getBytes();
			} else if (item instanceof WebViewItemTextContent) {
				content = ((WebViewItemTextContent) item).getHtmlContent().getBytes();
			} else if (item instanceof WebViewItemXmlContent) {
				content = ((WebViewItemXmlContent) item).getHtmlContent().getBytes();
			} else if (item instanceof WebViewItemCss) {
				content = ((WebViewItemCss) item).getCss();
			} else if (item instanceof WebViewItemImage) {
				content = ((WebViewItemImage) item).imageData;
			} else if (item instanceof WebViewItemBinary) {
				content = ((WebViewItemBinary) item).getDatas();
			}
			// An item of a type not listed above still yields a cache entry, but with null
			// content.
			return new WebviewItemForCache(content, mimeType, itemPath);
		} else {
			return vsoResourcesConnector.getWebviewContent(itemPath, webview);
		}
	}
	
	public String getContentVersion(String itemPath, WebView webview) {
		if (webview == null)
			return "0.0";
		// The version belongs to the whole webview, so every item path gets the same value.
		return webview.getVersion();
	}
}
