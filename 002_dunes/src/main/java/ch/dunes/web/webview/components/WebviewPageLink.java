/*
 * Builds a Tapestry page link: the target page name is qualified by the given namespace, or, when
 * none is given, placed under the webview folder. The page service then makes the link.
 */
package ch.dunes.web.webview.components;

import ch.dunes.web.webview.WebviewHelper;

import org.apache.tapestry.INamespace;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.link.AbstractLinkComponent;

public abstract class WebviewPageLink extends AbstractLinkComponent {
  
  public abstract IEngineService getPageService();
  
	public ILink getLink(IRequestCycle cycle) {
    String pageName = null;
    INamespace ns = getTargetNamespace();
    String targetPage = getTargetPage();
    // All three forms end with one slash between folder and page: "~/a.html" drops the "~",
    // "/a.html" is kept as is, "a.html" gets a "/" in front; with folder "f" each gives
    // "f/a.html".
    if (ns == null) {
    	/*
    	 * if the targetPage starts with ~/, the page needs to be relative to the
    	 * webview folder.
    	 */
    	if (targetPage.startsWith("~/")) {
    		pageName = WebviewHelper.getWebviewFolder(this) + targetPage.substring(1);
    	} else if (targetPage.startsWith("/")) {
    		pageName = WebviewHelper.getWebviewFolder(this) + targetPage;
    	} else {
    		pageName = WebviewHelper.getWebviewFolder(this) + "/" + targetPage;
    	}
    }
    else {
      pageName = ns.constructQualifiedName(targetPage);
    }
    return getPageService().getLink(false, pageName);
	}

  public abstract String getTargetPage();
  
  public abstract INamespace getTargetNamespace();

}
