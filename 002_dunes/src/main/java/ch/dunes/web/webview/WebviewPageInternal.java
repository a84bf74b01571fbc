/*
 * Base class for internal webview pages: when Tapestry validates the page, it passes the event to
 * the parent's two-argument check with the flag set to false.
 */
package ch.dunes.web.webview;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebviewPageInternal extends WebviewPage implements
		PageValidateListener {
	private static final Logger log = LoggerFactory
			.getLogger(WebviewPageInternal.class);

	@Override
	public void pageValidate(PageEvent event) {
		super.pageValidate(event, false);
	}

}
