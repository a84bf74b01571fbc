/*
 * Builds a Webform link that answers a workflow waiting for user input, filling the hooks of
 * WebformLink. checkAndSeObjectdParameter accepts exactly one of workflowToken (a Webview
 * attribute name) or workflowTokenId, resolves it to a token id, loads the matching workflow input
 * into the shared webformObject field, and rejects anything that is not a pending WorkflowInput.
 * The other hooks read that field, or make the same parameter choice, to supply the 'answer'
 * command and the object parameter name and value.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.webform.WebformUtil;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;

import org.apache.hivemind.ApplicationRuntimeException;

public abstract class AnswerLink extends WebformLink {

	private static final String name = "AnswerLink";

	protected String getName() {
		return name;
	}

	/**
	 * This parameter defines the name of the workflow token which must be a
	 * Webview attribute.
	 * 
	 * @return a String.
	 */
	public abstract String getWorkflowToken();

	public abstract String getWorkflowTokenId();

	/**
	 * Both blank and both set are rejected, so later code can pick the parameter in use by testing
	 * workflowToken alone.
	 */
	protected void checkAndSeObjectdParameter() {
		// Check that either the parameter workflowToken or workflowTokenId is set.
		if (StringUtil.isBlank(getWorkflowToken())
				&& StringUtil.isBlank(getWorkflowTokenId())) {
			throw new ApplicationRuntimeException(
					"AnswerLink component error: 'workflowToken' and 'workflowTokenId' cannot be both null. At least one parameter must be defined.");
		}
		if (!StringUtil.isBlank(getWorkflowToken())
				&& !StringUtil.isBlank(getWorkflowTokenId())) {
			throw new ApplicationRuntimeException(
					"AnswerLink component error: 'workflowToken' and 'workflowTokenId' cannot be both defined. Only one parameter must be defined.");
		}

		//Load the actual workflowTokenId.
		String wvFolder = WebviewHelper.getWebviewFolder(this);

		// The Webview folder scopes the attribute lookup below, so without it a token name cannot
		// be resolved.
		if (StringUtil.isBlank(wvFolder)) {
			throw new ApplicationRuntimeException(
					"AnswerLink component error: Can't deduct the webview name.");
		}

		// When workflowToken is set, workflowTokenId is blank. If that attribute is missing or is
		// not a WorkflowToken, the lookup below receives the blank id.
		String workflowTokenId = this.getWorkflowTokenId();
		if (!StringUtil.isBlank(this.getWorkflowToken())) {
			Object workflowTokenObj = WebVisitor.getWebVisitor(
					getPage().getRequestCycle()).getAttribute(wvFolder,
					this.getWorkflowToken());
			if (workflowTokenObj instanceof WorkflowToken) {
				workflowTokenId = ((WorkflowToken) workflowTokenObj).getId();
			}
		}

		this.webformObject = WebformUtil.getWorkflowInput(workflowTokenId,
				getPage().getRequestCycle());

		// Each failure below names whichever parameter was supplied. For example, a workflowToken
		// of 'tok' gives a message quoting 'tok'.
		if (this.webformObject == null) {
			if (!StringUtil.isBlank(this.getWorkflowToken())) {
				throw new ApplicationRuntimeException(
						"AnswerLink component error: 'workflowToken' parameter value ('"
								+ this.getWorkflowToken()
								+ "') is not defined in the list of the Webview attribute");
			}
			throw new ApplicationRuntimeException(
					"AnswerLink component error: 'workflowTokenId' parameter value ('"
							+ this.getWorkflowTokenId()
							+ "') is not the id of a workflow token");
		}
		if (this.webformObject instanceof TypeConverter.NullObject) {
			if (!StringUtil.isBlank(this.getWorkflowToken())) {
				throw new ApplicationRuntimeException(
						"AnswerLink component error: 'workflowToken' parameter value ('"
								+ this.getWorkflowToken() + "') is not set");
			}
			throw new ApplicationRuntimeException(
					"AnswerLink component error: 'workflowTokenId' parameter value ('"
							+ this.getWorkflowTokenId() + "') is not set");

		}
		if (!(this.webformObject instanceof WorkflowInput)) {
			if (!StringUtil.isBlank(this.getWorkflowToken())) {
				throw new ApplicationRuntimeException(
						"AnswerLink component error: 'workflowToken' parameter value ('"
								+ this.getWorkflowToken()
								+ "') is not waiting for user input");
			}
			throw new ApplicationRuntimeException(
					"AnswerLink component error: 'workflowTokenId' parameter value ('"
							+ this.getWorkflowTokenId()
							+ "') is not waiting for user input");
		}
	}

	protected boolean isAutostartQualifierDefined() {
		// This cast depends on checkAndSeObjectdParameter having already stored a WorkflowInput in
		// webformObject; called before that check, it can fail.
		WorkflowInput workflowInput = (WorkflowInput) webformObject;
		return WebformUtil.isWorkflowInAutoStartMode(workflowInput
				.getPresentation());
	}

	protected String getCommandParameterValue() {
		return "answer";
	}

	/**
	 * Gets the parameter contains the name of the workflow input object.
	 */
	protected String getObjectParameterName() {
		// The name here and the value in getObjectParameterValue use the same blank test, so they
		// always refer to the same parameter.
		return !StringUtil.isBlank(getWorkflowToken()) ? "workflowToken"
				: "workflowTokenId";
	}

	protected String getObjectParameterValue() {
		return !StringUtil.isBlank(getWorkflowToken()) ? this
				.getWorkflowToken() : this.getWorkflowTokenId();
	}

	protected String addObjectParameters(String query) {
		// Nothing to do.
		return query;
	}
}
