package ch.dunes.web.webview.exceptions;

/**
 * Webview Exception, which is thrown if not all input objects are set
 * 
 */
public class WorkflowInputNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkflowInputNotFoundException(String message) {
		// This is a checked exception that callers must handle when workflow inputs are
		// incomplete.
		super(message);
	}
}
