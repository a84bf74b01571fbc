package ch.dunes.web.webview.exceptions;

import org.apache.hivemind.ApplicationRuntimeException;

/**
 * Webview Exception, which is thrown if a template-Page is not Found
 * 
 */
public class TemplateNotFoundException extends ApplicationRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param message the error message
	 */
	public TemplateNotFoundException(String message) {
		// This is unchecked through ApplicationRuntimeException, so it can propagate out of page
		// rendering without being declared.
		super(message);
	}

}
