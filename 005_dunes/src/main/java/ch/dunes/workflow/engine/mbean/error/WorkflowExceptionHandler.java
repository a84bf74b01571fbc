package ch.dunes.workflow.engine.mbean.error;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.workflow.engine.mbean.helper.ErrorWorkflowInput;
import ch.dunes.workflow.engine.mbean.helper.ExceptionElementInfo;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

/**
 * Keeps the resume state of a token that failed on an exception: the element to continue from and
 * a timeout attribute on the token's current attribute stack.
 */
public class WorkflowExceptionHandler {
	
	private ExceptionElementInfo exceptionElementInfo;
	
	private WorkflowItem workflowInput;
	
	/**
	 * Read once per handler from a system property, default 86400 seconds (one day); a non-numeric
	 * value makes construction throw NumberFormatException.
	 */
	private final int RESUME_FROM_FAILED_TIMEOUT_SECONDS = Integer.parseInt(
			System.getProperty("com.vmware.vco.engine.execute.resume-from-failed.timeout-sec", "86400"));
	
	
	/**
	 * Hands out the pending item once; a second call returns null until another handle or resume
	 * method sets it again.
	 */
	public WorkflowItem popNextWorkflowItem() {
		WorkflowItem result = workflowInput;
		workflowInput = null;
		return result;
	}

	public void setExceptionElementInfo(ExceptionElementInfo info) {
		this.exceptionElementInfo = info;
	}
	
	public ExceptionElementInfo getExceptionElementInfo(){
		return this.exceptionElementInfo;
	}

	
	/**
	 * Workflow is failed from an  Exception of handled from ErrorHandler and can be resumed.
	 * 
	 * @param workflowToken
	 * @param currentItemName
	 * @param exception
	 */
	public void handleException(WorkflowToken workflowToken, String currentItemName, Throwable exception) {
		// The timeout attribute is added to the same attribute stack that the error input is built
		// from next, so that input carries it.
		this.addErrorTimeoutAttribute(workflowToken);
		
		this.workflowInput = ErrorWorkflowInput.createStandartWorkflowInput(workflowToken.getCurrentAttributeStack(), true, currentItemName);
		// A null exception leaves the token's exception message null rather than failing.
		String exceptionString = exception != null ? exception.getMessage() : null;
		
		// The flag is cleared on purpose, so the token counts as resumable instead of failed
		// outright.
		workflowToken.setFailFromException(false);
		workflowToken.setException(exceptionString);
		workflowToken.setExceptionElementName(currentItemName);
	}
	
	/**
	 * Prepares the token to be resumed when is failed from Exception
	 * 
	 * @param workflowToken
	 * @param workflow
	 */
	public void resumeAfterException(WorkflowToken workflowToken, Workflow workflow) {
		// Removed first so a resumed token no longer carries the expiry date of the earlier
		// failure.
		this.removeErrorTimeoutAttribute(workflowToken);
		
		// Requires setExceptionElementInfo to have been called; a null info or an element name not
		// found in the workflow makes the following lines throw NullPointerException.
		WorkflowItem elementFromException = workflow.findItemWithName(this.exceptionElementInfo.getElement());
		this.workflowInput = elementFromException;
		
		workflowToken.setCurrentItemName(elementFromException.getName());
		workflowToken.setCurrentItemStackForDisplay(elementFromException.getName());
		workflowToken.setCurrentItemDisplayName(elementFromException.getDisplayName());
		
		workflowToken.setException(null);
		workflowToken.setExceptionElementName(null);
		// Cleared last, so a second resume without new info fails rather than resuming the same
		// element again.
		this.exceptionElementInfo = null;
		
	}
	
	/**
	 * Prepares the token to be resumed after restart
	 * 
	 * @param workflowToken
	 */
	public void resumeAfterRestart(WorkflowToken workflowToken) {
		// Rebuilds the error input from the element name stored on the token, since the in-memory
		// info is not kept across a restart.
		this.workflowInput = ErrorWorkflowInput.createStandartWorkflowInput(workflowToken.getCurrentAttributeStack(), true, workflowToken.getExceptionElementName());
	}
	
	/**
	 * Adds a timeout attribute to a 'fail on exception' workflow.
	 * Used for resuming a failed on Exception workflow.
	 *
	 * @param token The 'fail on exception' workflow token.
	 */
	 private void addErrorTimeoutAttribute(WorkflowToken token) {
		 Collection<WorkflowTokenAttribute> currentAttributes = token.getCurrentAttributeStack();
		 try {
			 // Timeout is now plus the configured seconds, e.g. 86400 seconds later gives the same
			 // time on the next day.
			 Calendar timeoutCalendar = Calendar.getInstance();
			 timeoutCalendar.add(Calendar.SECOND, RESUME_FROM_FAILED_TIMEOUT_SECONDS);
			 StringBuffer buff = new StringBuffer();
			 // Written through the shared converter as type "Date", so it is read back in the same
			 // format as other Date attributes.
			 TypeConverter.getSharedConverter().toString(buff, "Date",timeoutCalendar.getTime(), new ConvertorContext());
			 String timeoutDateString = buff.toString();
			 WorkflowTokenAttribute timeoutAttribute  = new WorkflowTokenAttribute("resume.fail.timeout.date","Date",timeoutDateString);	
			 currentAttributes.add(timeoutAttribute);
		 } catch(Exception e) {
		 	// Any conversion failure aborts handleException before the token's exception fields
		 	// are set.
		 	throw new RuntimeException("Error...", e);
		 }
	 }
	 
	/**
	 * Removes the timeout attribute from the attributes of a 'fail on exception' workflow.
	 *
	 * @param token The 'fail on exception' workflow token.
	 */
	 private void removeErrorTimeoutAttribute(WorkflowToken token) {
		 Collection<WorkflowTokenAttribute> currentAttributes = token.getCurrentAttributeStack();
		 Iterator<WorkflowTokenAttribute> iterator = currentAttributes.iterator();
		 while (iterator.hasNext()) {
			 WorkflowTokenAttribute attribute = iterator.next();
			 // Removes every attribute with this name, not only the first, so repeated failures
			 // leave none behind.
			 if (attribute.name.equals("resume.fail.timeout.date")) {
				 iterator.remove();
			 }
		 }
	 }
}
