package ch.dunes.web.webview.exceptions;

/**
 * Webview Exception, which is thrown if a user has not permission to access an action
 * 
 */
public class NotAllowedOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception, so callers have to handle a denied action explicitly.
	 */
	public NotAllowedOperationException(String s) {
		super(s);
	}

}
