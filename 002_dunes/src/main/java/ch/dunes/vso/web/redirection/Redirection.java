/*
 * Tapestry page used only to send the browser elsewhere. Redirect stores a target URL on the page
 * and activates it, and the page's validation hook then sends an HTTP redirect before anything
 * renders.
 */
package ch.dunes.vso.web.redirection;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.apache.tapestry.html.BasePage;

public abstract class Redirection extends BasePage implements PageValidateListener, PageBeginRenderListener {

	public abstract String getUrl();

	public abstract void setUrl(String url);

	/**
	 * Validation runs when the page is activated, so the redirect goes out before rendering. The
	 * url property must be set first, as Redirect does.
	 */
	public void pageValidate(PageEvent event) {
		getRequestCycle().sendRedirect(getUrl());
	}

	public void pageBeginRender(PageEvent event) {
	}

	/**
	 * Redirection to a given url. Usage:
	 * 
	 * Redirection.Redirect(engine.getRequestCycle(), "www.google.com");
	 */
	public static void Redirect(IRequestCycle cycle, String url) {
		String redirectionPageName = "vco:" + "redirection";
		// The name is qualified in the namespace of the page currently active on the cycle, so the
		// cycle must already have a page.
		redirectionPageName = cycle.getPage().getNamespace().constructQualifiedName(redirectionPageName);
		Redirection redirectionPage = (Redirection) cycle.getPage(redirectionPageName);
		redirectionPage.setUrl(url);
		cycle.activate(redirectionPage);
	}
}
