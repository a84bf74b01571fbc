package ch.dunes.web.webview.exceptions;

/**
 * Webview Exception, which is thrown if a workflow has not been found
 * 
 */
public class WorkflowNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkflowNotFoundException(String s) {
		// This is a checked exception raised when a workflow lookup finds nothing.
		super(s);
	}

}
