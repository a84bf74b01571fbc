/*
 * Base class for webview pages that need no authentication: its Tapestry page-validate hook is
 * left empty, so no security checks run during validation.
 */
package ch.dunes.web.webview;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebviewPageAuthenticationNotRequired
		extends WebviewPage implements PageValidateListener {
	private static final Logger log = LoggerFactory
			.getLogger(WebviewPageAuthenticationNotRequired.class);

	@Override
	public void pageValidate(PageEvent event) {
		// no security checks applied
	}

}
