/*
 * Serves the web view's workflow form page. Each request carries a cmd parameter that pageValidate
 * dispatches on: it either builds a new form session to execute, schedule or answer a workflow, or
 * acts on an existing form found by its uuid in the WebVisitor. Step commands read the posted
 * values into the active step's parameters, fire dependency updates, validate them and cache them
 * per workflow id in the visitor. Submit and autostart then pass the collected attributes to the
 * user factory to execute, schedule or answer. The sync modes poll the workflow token until it
 * settles and build a follow-up form when the token waits for more input; outcomes reach the
 * client through the Command and CommandResult properties and, on some errors, an HTTP status.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.StringUtil;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.PasswordTokenUtils;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.webform.ScheduleFormFields;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.vso.web.webform.WebformStep;
import ch.dunes.vso.web.webform.WebformUtil;
import ch.dunes.vso.web.webform.components.editors.EditorCredential2;
import ch.dunes.vso.web.webform.components.editors.Recurrence;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.WebviewPage;
import ch.dunes.web.webview.exceptions.NotAllowedOperationException;
import ch.dunes.web.webview.exceptions.WorkflowInputNotFoundException;
import ch.dunes.web.webview.exceptions.WorkflowNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.annotations.InitialValue;
import org.apache.tapestry.annotations.InjectObject;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.apache.tapestry.multipart.ServletMultipartDecoder;
import org.apache.tapestry.request.IUploadFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The page Webform. This page is used to display form ask to fulfill parameters for a workflow or a workflow input.
 * 
 */
public abstract class Webform extends WebviewPage implements PageValidateListener
{
	/**
	 * Static SLF4J logger; the failure branches below log here and then either set CommandResult
	 * or throw.
	 */
	public static final Logger log = LoggerFactory.getLogger(Webform.class);

	/**
	 * Tapestry injects the servlet multipart decoder; it is consulted only for a MimeAttachment
	 * parameter whose form name is absent from the ordinary request parameters.
	 */
	@InjectObject("service:tapestry.multipart.ServletMultipartDecoder")
	public abstract ServletMultipartDecoder getDecoder();
	
	/**
	 * Values accepted in the cmd request parameter, compared case-insensitively. answersync is not
	 * matched by pageValidate; in this page it is assigned only by the sync-mode methods to forms
	 * they create, so submitWebform and autostart see it through getCmd.
	 */
	public static final String CMD_EXECUTE_WORKFLOW = "execute";
	public static final String CMD_SCHEDULE_WORKFLOW = "schedule";
	public static final String CMD_ANSWER_WORKFLOW = "answer";
	public static final String CMD_EDIT_TASK = "taskedit";
	public static final String CMD_EXECUTE_WORKFLOW_IN_SYNC_MODE = "executesync";
	public static final String CMD_ANSWER_WORKFLOW_IN_SYNC_MODE = "answersync";
	public static final String CMD_UPDATE_STEP = "updateStep";
	public static final String CMD_NEXT_STEP = "nextStep";
	public static final String CMD_PREVIOUS_STEP = "previousStep";
	public static final String CMD_CANCEL = "cancel";
	public static final String CMD_RESET = "reset";
	public static final String CMD_SUBMIT = "submit";
	public static final String CMD_GET_STEP = "goToStep";
	
	/**
	 * The command the webform should execute
	 */
	public static final String PARAMETER_COMMAND = "cmd";

	/**
	 * The workflow to execute identified by attribute name 
	 */
	public static final String PARAMETER_WORKFLOW = "workflow";

	/**
	 * The workflow to execute identified by id
	 */
	public static final String PARAMETER_WORKFLOW_ID = "workflowId";

	/**
	 * The workflow token for the workflow input to answer identified by attribute name 
	 */
	public static final String PARAMETER_WORKFLOW_TOKEN = "workflowToken";
	
	/**
	 * The workflow token id for the workflow input to answer identified by id 
	 */
	public static final String PARAMETER_WORKFLOW_TOKEN_ID = "workflowTokenId";
	
	/**
	 * The action which delivers a workflow
	 */
	public static final String PARAMETER_ACTION = "action";

	/**
	 * The parameters of the action which delivers a workflow
	 */
	public static final String PARAMETER_ACTION_PARAMETERS = "actionParameters";

	/**
	 * The object used to get a workflow
	 */
	public static final String PARAMETER_OBJECT = "object";

	/**
	 * The webform uuid if the client wants to specify it. The uuid is the identifier for the webform session
	 */
	public static final String PARAMETER_WEBFORM_UUID = "uuid";

	/**
	 * The step id to display
	 */
	public static final String PARAMETER_STEP_ID = "step";

	/**
	 * The parameter name that fired the update step operation
	 */
	public static final String PARAMETER_PARAMETER_NAME = "parameterName";

	/**
	 * The autostart mode parameter
	 */
	public static final String PARAMETER_AUTOSTART = "autostart";

	/**
	 * The value to deactivate auto start functionality 
	 */
	public static final String PARAMETER_AUTOSTART_NEVER_VALUE = "never";

	/**
	 * The value to activate auto start functionality 
	 */
	public static final String PARAMETER_AUTOSTART_TRUE_VALUE = "true";

	/**
	 * The value to use the auto start setting of the webform
	 */
	public static final String PARAMETER_AUTOSTART_FALSE_VALUE = "false";
	
	/**
	 * The return url attribute
	 */
	public static final String PARAMETER_RETURN_URL_ATTRIBUTE = "returnUrlAttribute";

	/**
	 * The default name of the workflow token attribute holding the return url
	 */
	public static final String DEFAULT_RETURN_URL_ATTRIBUTE_NAME_VALUE = "returnUrl";
	/**
	 * Parameter for configure if workflow inputs must be saved in session so we can use them to preset values of same parameters in next webform. 
	 */
	public static final String PARAMETER_SAVE_INPUTS_IN_CACHE = "displayResetButton";
	
	/**
	 * The handler used when the webform is cancelled
	 */
	public static final String PARAMETER_ON_CANCEL = "onCancel";

	/**
	 * The url used when the webform is cancelled
	 */
	public static final String PARAMETER_CANCEL_URL = "cancelUrl";
	
	/**
	 * The handler used when the webform returns
	 */
	public static final String PARAMETER_ON_RETURN = "onReturn";
	
	/**
	 * The url used when the webform returns
	 */
	public static final String PARAMETER_RETURN_URL = "returnUrl";

	/**
	 * The prefix string to indicate a predefined parameter 
	 */
	public static final String PREFIX_PREDEFINED_PARAMETER = "param_";

	/**
	 * The literal "ERROR", which is also what toParam returns when it cannot build a
	 * representation.
	 */
	public static final String ERROR_RETURN_ID = "ERROR";
	

	/*** Tapestry properties declaration ***/

	public abstract String getNewUUID();

	/**
	 * NewUUID holds the uuid of a form created during this request; getWebform falls back to it
	 * when the request has no uuid parameter, which is how autostart finds the form just saved.
	 */
	public abstract void setNewUUID(String v);

	public abstract boolean isValidationError();

	/**
	 * ValidationError is reset to false at the start of every pageValidate call.
	 */
	public abstract void setValidationError(boolean v);

	/**
	 * GiveFocus and ParameterToGiveFocus are set together by updateStep to the next visible
	 * parameter after the one that triggered the update.
	 */
	@InitialValue(value = "ognl:false")
	public abstract boolean isGiveFocus();

	public abstract void setGiveFocus(boolean v);

	public abstract String getParameterToGiveFocus();

	public abstract void setParameterToGiveFocus(String s);

	/** This value is map to a state field. Its value is not lost between browser's post operations .
	 * value is true if the cmd method of webform has run.
	 */
	@InitialValue("ognl:false")
	public abstract void setCommand(boolean value);

	/**
	 * Branches that end the form's work or report an error set this to true together with
	 * CommandResult; step navigation leaves it untouched.
	 */
	public abstract boolean isCommand();

	/** The result of the command run by the webform. */
	public abstract String getCommandResult();

	/**
	 * CommandResult takes forms such as "OK:id=<token>", "OK:url=<return url>" or "ERROR -
	 * <reason>", where the id comes from toParam.
	 */
	public abstract void setCommandResult(String v);

	private String getQueryParameter(String s)
	{
		// The raw servlet parameter wins when it is non-blank; only a blank or missing value falls
		// back to Util.getParameter.
		String p = getRequest().getParameter(s);
		if (!StringUtil.isBlank(p))
			return p;
		else
			return Util.getParameter(s, getRequest());
	}

	@Override
	public void pageValidate(PageEvent event)
	{
		super.pageValidate(event, false);

		setValidationError(false);
		// cmd is mandatory: a blank value throws ApplicationRuntimeException through
		// assertParameterNotNull, and an unrecognized value throws at the end of the dispatch
		// chain.
		String cmd = getQueryParameter(PARAMETER_COMMAND);
		assertParameterNotNull(PARAMETER_COMMAND, cmd);
		WebVisitor visitor = getWebVisitor();

		// These three commands build a fresh form; every other command works on the existing form
		// identified by uuid.
		if (cmd.equalsIgnoreCase(CMD_EXECUTE_WORKFLOW) || cmd.equalsIgnoreCase(CMD_EXECUTE_WORKFLOW_IN_SYNC_MODE) || cmd.equalsIgnoreCase(CMD_SCHEDULE_WORKFLOW))
		{
			String attWorkflow = getQueryParameter(PARAMETER_WORKFLOW);
			String workflowId = getQueryParameter(PARAMETER_WORKFLOW_ID);
			String action = getQueryParameter(PARAMETER_ACTION);
			String actionParameters = getQueryParameter(PARAMETER_ACTION_PARAMETERS);
			String object = getQueryParameter(PARAMETER_OBJECT);
			// By default, the parameters are saved in session and the reset button is displayed
			boolean displayResetButton = true;
			// Any non-blank value other than "true" in any case turns caching off, per
			// Boolean.parseBoolean; for example "yes" gives false.
			String resetValue = getQueryParameter(PARAMETER_SAVE_INPUTS_IN_CACHE);
			if (!StringUtil.isBlank(resetValue))
				displayResetButton = Boolean.parseBoolean(resetValue);

			// Exactly one of workflow, workflowId, action or object must be given; zero or several
			// make getWorklowFromParameters throw rather than return null.
			Workflow workflow = getWorklowFromParameters(attWorkflow, workflowId, action, actionParameters, object);
			if (workflow == null)
			{
				String msg = "Cannot find the workflow";
				log.error(msg);
				// A lookup that returns null answers with status 409 and stops before any form is
				// created; missing execute rights below answer with 403.
				getRequestCycle().getInfrastructure().getResponse().setStatus(409);
				setCommand(true);
				setCommandResult("ERROR - Cannot find the workflwo");
				return;
			} 
			if (!AccessRightsHelper.canExecute(workflow))
			{
				String msg = "user " + getUsername() + " has no access to the worklow '" + workflow.getName() + "'";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(403);
				setCommand(true);
				setCommandResult("ERROR - You don't have access to this workflow");
				return;
			}

			// The command string is stored on the form, and submitWebform and autostart later
			// branch on it through getCmd.
			ch.dunes.vso.web.webform.Webform webform = new ch.dunes.vso.web.webform.Webform(workflow,
					cmd, getWebviewUrl(), getRequestCycle());
			
			if (cmd.equalsIgnoreCase(CMD_EXECUTE_WORKFLOW_IN_SYNC_MODE))
			{
				// Only executesync records a return URL attribute name; a blank name later falls
				// back to "returnUrl" in getWorkflowTokenAttributeValue.
				String returnUrlAtt = getQueryParameter(PARAMETER_RETURN_URL_ATTRIBUTE);
				webform.setReturnUrlAttribute(returnUrlAtt);
			}
			
			// Throws when both cancelUrl and onCancel, or both returnUrl and onReturn, are
			// present.
			setCancelAndReturnValues(webform);
			webform.setSaveParametersInSession(displayResetButton);
			// Predefined param_ values are applied before the cached session values, so a cached
			// value for a resetable parameter overwrites a predefined one.
			setPredifinedInputValues(webform);
			if(cmd.equalsIgnoreCase(CMD_SCHEDULE_WORKFLOW))
			{
				webform.setScheduleFormVisible();
			}
			// The form is saved and NewUUID is set before autostart, because autostart and the
			// later lookups in this request reach the form through getWebform, which uses NewUUID
			// when the request has no uuid.
			visitor.saveWebform(webform);
			setNewUUID(webform.getUuid());
			setFilledWorfklowValuesFromSession(webform);
			// First-step editors are initialized only after both predefined and cached values are
			// in place.
			webform.getActiveStep().initializeEditorValues();
			webform.initializeStepsVisibility();
			
			// A schedule form is always shown to the user, so autostart is not evaluated for it.
			if(!cmd.equalsIgnoreCase(CMD_SCHEDULE_WORKFLOW))
			{
				boolean autostart = computeAutostart(webform);
				if (autostart)
					autostart();
			}
		}
		else if (cmd.equalsIgnoreCase(CMD_ANSWER_WORKFLOW))
		{
			// The waiting input is identified by a token attribute name or by a token id, under
			// the same exactly-one rule as for workflows.
			String attWorkflowToken = getQueryParameter(PARAMETER_WORKFLOW_TOKEN);
			String workflowTokenId = getQueryParameter(PARAMETER_WORKFLOW_TOKEN_ID);
			WorkflowInput workflowInput = getWorkflowInputFromParameter(attWorkflowToken, workflowTokenId);
			if (workflowInput == null)
			{
				String msg = "No input for this Active Workflow";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(409);
				setCommand(true);
				setCommandResult("ERROR - No input for this Active Worfklow");
				return;
			}
			// Unlike the execute branch, missing answer rights set no HTTP status and are logged
			// only as a warning.
			if (!canAnswer(workflowInput))
			{
				String msg = "user " + getUsername() + " has no access to the worklow input '" + workflowInput.getName() + "'";
				log.warn(msg);
				setCommand(true);
				setCommandResult("ERROR - No Access Right. Answer workflow cancelled because you don't have access to this workflow input");
				return;
			}
			// Answer forms take no cached session values and skip initializeStepsVisibility,
			// unlike execute forms.
			ch.dunes.vso.web.webform.Webform webform = new ch.dunes.vso.web.webform.Webform(workflowInput,
					getWebviewUrl());
			setCancelAndReturnValues(webform);
			setPredifinedInputValues(webform);
			visitor.saveWebform(webform);
			setNewUUID(webform.getUuid());
			webform.getActiveStep().initializeEditorValues();

			boolean autostart = computeAutostart(webform);
			if (autostart)
				autostart();
		} else if (cmd.equalsIgnoreCase(CMD_EDIT_TASK))
		{
			// taskedit is recognized but always throws.
			throw new ApplicationRuntimeException("edit task function not yet implemented");
		}
		else if (cmd.equalsIgnoreCase(CMD_UPDATE_STEP))
		{
			updateStep();
		} else if (cmd.equalsIgnoreCase(CMD_NEXT_STEP))
		{
			ch.dunes.vso.web.webform.Webform webform = getWebform();
			// Moving forward validates mandatory fields; on failure the active step stays as it
			// is, so the page shows it again with its errors.
			if (!saveAndValidActiveStepParameters(webform, true))
				return;
			// On the last step, next only flags the form as ready to submit; from then on
			// saveAndValidActiveStepParameters returns true at once without reading the request.
			if (getWebform().isLastStep())
			{
				getWebform().setDisplayReadyToSubmit(true);
				return;
			} else
				getWebform().activeNextStep();
		} else if (cmd.equalsIgnoreCase(CMD_PREVIOUS_STEP))
		{
			ch.dunes.vso.web.webform.Webform webform = getWebform();
			// Going back validates without mandatory checks, so a step that is still incomplete
			// can be left backwards.
			if (!saveAndValidActiveStepParameters(webform, false))
				return;
			getWebform().activePreviousStep();
		} else if (cmd.equalsIgnoreCase(CMD_GET_STEP))
		{
			displayStep();
		} else if (cmd.equalsIgnoreCase(CMD_SUBMIT))
		{
			// Submission validates again and may only advance a step; see submitWebform.
			submitWebform();
		}
		else if (cmd.equalsIgnoreCase(CMD_RESET))
		{
			// Reset clears both the form and its cached session values.
			resetWebform();
		}
		else if (cmd.equalsIgnoreCase(CMD_CANCEL))
		{
			setCommand(true);
			// Cancel discards the form from the visitor and reports success without touching the
			// workflow.
			getWebVisitor().deleteWebform(getWebform().getUuid());
			setCommandResult("OK - Workflow cancelled");
		} else
		{
			// Any other cmd value, answersync included, ends here.
			throw new ApplicationRuntimeException("cmd parameter value unknown: " + cmd);
		}
	}

	/**
	 * "never" gives false, "true" gives true, and "false" or an absent value defers to the form's
	 * own isAutoStart. Comparison uses case-sensitive equals, so "TRUE" throws
	 * IllegalArgumentException.
	 */
	private boolean computeAutostart(ch.dunes.vso.web.webform.Webform webform)
	{
		boolean autostart = false;
		String param = getQueryParameter(PARAMETER_AUTOSTART);
		if (!StringUtil.isBlank(param))
		{
			if (PARAMETER_AUTOSTART_NEVER_VALUE.equals(param))
				autostart = false;
			else if (PARAMETER_AUTOSTART_TRUE_VALUE.equals(param))
				autostart = true;
			else if (PARAMETER_AUTOSTART_FALSE_VALUE.equals(param))
				autostart = webform.isAutoStart();
			else
				throw new IllegalArgumentException("Invalid value for autostart param " + param);
		}
		else
			autostart = webform.isAutoStart();
		return autostart;
	}

	/**
	 * Rejects values that StringUtil.isBlank reports as blank, logging before throwing
	 * ApplicationRuntimeException.
	 */
	private void assertParameterNotNull(String att, String value)
	{
		if (StringUtil.isBlank(value))
		{
			String msg = "The parameter '" + att + "' is null or empty.";
			log.error(msg);
			throw new ApplicationRuntimeException(msg);
		}
	}

	private Workflow getWorklowFromParameters(String attWorkflow, String workflowId, String action,
			String actionParameters, String object)
	{
		// used for get a workflow, we try with several method. Only one can be used per calling.
		// 0: attribute workflow, 1: action, 2: object, 3: id
		int check = 0;
		// throughId records the last non-blank source tested, but a count above 1 throws first, so
		// only a single source ever reaches the switch; for example, a request with only object
		// set gives check=1 and throughId=2.
		int throughId = 0;
		if (!StringUtil.isBlank(attWorkflow))
		{
			check++;
			throughId = 0;
		}
		if (!StringUtil.isBlank(workflowId))
		{
			check++;
			throughId = 3;
		}
		if (!StringUtil.isBlank(action))
		{
			check++;
			throughId = 1;
		}
		if (!StringUtil.isBlank(object))
		{
			check++;
			throughId = 2;
		}
		if (check == 0)
		{
			String errMsg = "Webform page error: '" + PARAMETER_WORKFLOW + "' and '" + PARAMETER_WORKFLOW_ID
					+ "' parameters are null. At least one parameter must be definied.";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}
		if (check > 1)
		{
			String errMsg = "Webform page error: '" + PARAMETER_WORKFLOW + "' and '" + PARAMETER_WORKFLOW_ID
					+ "' parameters are both defined. Only one parameter must be definied.";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}
		switch (throughId)
		{
			default:
			case 3:
				// An id lookup may return null, which pageValidate turns into the 409 response.
				return WebformUtil.getWorkflow(workflowId, getRequestCycle());
			case 0:
				// The name is resolved through getAttribute; any value that is not a Workflow,
				// null included, throws.
				Object attWorkflowValue = getAttribute(attWorkflow);
				if (attWorkflowValue instanceof Workflow)
					return (Workflow) attWorkflowValue;
				else
					throw new ApplicationRuntimeException("The attribute " + attWorkflow + " is not a workflow.");
			case 1:
				// actionParameters is split on '-', so "a-b-c" becomes the list [a, b, c], which
				// translateParameters converts before the action runs.
				String[] parameters = actionParameters.split("-");
				List parametersList = new ArrayList();
				for (int i = 0; i < parameters.length; i++)
				{
					parametersList.add(parameters[i]);
				}
				// the name of the action can come with the 'attribute:' prefix, which is removed before executing it
				if (action.toLowerCase().startsWith("attribute:"))
					action = action.substring("attribute:".length());

				// The action runs with this page as context, and a result that is not a Workflow
				// throws.
				Object actionWorkflowValue = UtilWebviewComponent.executeAction(action, translateParameters(parametersList),
						this);
				if (actionWorkflowValue instanceof Workflow)
					return (Workflow) actionWorkflowValue;
				else
					throw new ApplicationRuntimeException("The result of the " + action + " is not a workflow.");
			case 2:
				try
				{
					try
					{
						// The string is parsed as a StringRepresentation and resolved with the
						// user's factory. FactoryException, UnsupportedTypeException and
						// ConvertorException are only logged, and control then reaches the final
						// throw.
						Object objectWorkflowValue = new StringRepresentation(object).getObjectValue(getWebVisitor()
								.getUserFactory());
						if (objectWorkflowValue instanceof Workflow)
							return (Workflow) objectWorkflowValue;
						else
							throw new ApplicationRuntimeException("This object is not a workflow.");
					} catch (FactoryException e)
					{
						log.debug("Error when trying to get the factory", e);
					}
				} catch (UnsupportedTypeException e)
				{
					log.error("Component error: Impossible to retrieve object .");
				}
				catch (ConvertorException e)
				{
					log.error("Component error: Impossible to convert object .");
				}
				throw new ApplicationRuntimeException("This object is not a workflow.");
		}
	}

	private WorkflowInput getWorkflowInputFromParameter(String attWorkflowToken, String workflowTokenId)
	{
		// The same exactly-one rule applies: neither or both token parameters throw.
		if (StringUtil.isBlank(attWorkflowToken) && StringUtil.isBlank(workflowTokenId))
		{
			String errMsg = "Webform page error: '" + PARAMETER_WORKFLOW_TOKEN + "' and '" + PARAMETER_WORKFLOW_TOKEN_ID
					+ "' parameters are null. At least one parameter must be definied.";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}
		if (!StringUtil.isBlank(attWorkflowToken) && !StringUtil.isBlank(workflowTokenId))
		{
			String errMsg = "Webform page error: '" + PARAMETER_WORKFLOW_TOKEN + "' and '" + PARAMETER_WORKFLOW_TOKEN_ID
					+ "' parameters are both defined. Only one parameter must be definied.";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}

		if (!StringUtil.isBlank(attWorkflowToken))
		{
			// A token attribute contributes only its id, and the input is then fetched by that id
			// exactly as for workflowTokenId; pageValidate treats a null result as no pending
			// input.
			Object attWorkflowTokenValue = getAttribute(attWorkflowToken);
			if (attWorkflowTokenValue instanceof WorkflowToken)
				return WebformUtil.getWorkflowInput(((ch.dunes.model.workflow.WorkflowToken) attWorkflowTokenValue).getId(),
						getRequestCycle());
			else
				throw new ApplicationRuntimeException("The attribute " + attWorkflowToken + " is not a worfklow token.");
		}
		return WebformUtil.getWorkflowInput(workflowTokenId, getRequestCycle());
	}

	private void setCancelAndReturnValues(ch.dunes.vso.web.webform.Webform webform)
	{
		// Cancel and return each accept either a URL or a handler but not both; blank values leave
		// the form's settings untouched.
		String cancelUrl = getQueryParameter(PARAMETER_CANCEL_URL);
		String onCancel = getQueryParameter(PARAMETER_ON_CANCEL);
		String returnlUrl = getQueryParameter(PARAMETER_RETURN_URL);
		String onReturn = getQueryParameter(PARAMETER_ON_RETURN);
		if (!StringUtil.isBlank(cancelUrl) && !StringUtil.isBlank(onCancel))
		{
			String errMsg = "Webform page error: '" + PARAMETER_CANCEL_URL + "' and '" + PARAMETER_ON_CANCEL
					+ "' parameters are both defined. Only one parameter must be definied.";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}
		if (!StringUtil.isBlank(returnlUrl) && !StringUtil.isBlank(onReturn))
		{
			String errMsg = "Webform page error: '" + PARAMETER_RETURN_URL + "' and '" + PARAMETER_ON_RETURN
					+ "' parameters are both defined. Only one parameter must be definied.";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}
		if (!StringUtil.isBlank(cancelUrl))
			webform.setCancelUrl(cancelUrl);
		if (!StringUtil.isBlank(onCancel))
			webform.setOnCancel(onCancel);
		if (!StringUtil.isBlank(returnlUrl))
			webform.setReturnUrl(returnlUrl);
		if (!StringUtil.isBlank(onReturn))
			webform.setOnReturn(onReturn);
	}

	private void setPredifinedInputValues(ch.dunes.vso.web.webform.Webform webform)
	{
		// Every request parameter with the param_ prefix becomes a predefined input keyed by the
		// rest of its name; "param_vmName=x" gives key "vmName" with values ["x"], and a repeated
		// parameter keeps all of its values.
		List contextParameterNames = getRequestCycle().getInfrastructure().getRequest().getParameterNames();
		HashMap<String, String[]> inputValues = new HashMap<String, String[]>();
		for (int i = 0; i < contextParameterNames.size(); i++)
		{
			String name = (String) contextParameterNames.get(i);
			if (name.startsWith(PREFIX_PREDEFINED_PARAMETER))
			{
				String[] values = getRequestCycle().getInfrastructure().getRequest().getParameterValues(name);
				inputValues.put(name.substring(PREFIX_PREDEFINED_PARAMETER.length()), values);
			}
		}
		// fillInputValues is skipped when no prefixed parameter is present.
		if (inputValues.size() > 0)
			webform.fillInputValues(inputValues);
	}

	private void setFilledWorfklowValuesFromSession(ch.dunes.vso.web.webform.Webform webform)
	{
		// if we don't want to take the parameter values from the session
		if (!webform.isSaveParametersInSession())
				return;
		// if it is not an execute (workflow or task) no need to test the preset values
		if (webform.getWorkflowId() == null)
			return;
		// The visitor's filled-workflow map is keyed by workflow id and holds the values last
		// cached by saveAndValidActiveStepParameters; with no entry there is nothing to restore.
		Map<String, Object> filledWorkflow = getWebVisitor().getFilledWorkflows().get(webform.getWorkflowId());
		if (filledWorkflow == null)
			return;
		for (WebformParameter p : webform.getAllParameters())
		{
			// only resetable parameters take their value from the session
			if (p.isResetable())
			{
				// parameters with a default value qualifier and secure strings are not preset
				if (!p.hasDefaultValueQualifier() && filledWorkflow.containsKey(p.getName()) && !p.getType().equalsIgnoreCase("SecureString"))
				{
					log.debug("Initialize value from preceding form for parameter: " + p.getName());
					// The restored value becomes the baseline for change detection through
					// initializePreviousStringValue, so dependent parameters update only when the
					// user changes it later.
					p.setEditorValue(filledWorkflow.get(p.getName()));
					p.initializePreviousStringValue();
				}
			}
		}
	}

	/**
	 * The current form is resolved from the request uuid first and then from the NewUUID set
	 * earlier in this request; with neither it throws. Callers invoke this repeatedly, and each
	 * call repeats the visitor lookup.
	 */
	public ch.dunes.vso.web.webform.Webform getWebform()
	{
		String uuid = getQueryParameter(PARAMETER_WEBFORM_UUID);
		if (StringUtil.isBlank(uuid))
			uuid = getNewUUID();
		if (StringUtil.isBlank(uuid))
		{
			String msg = "webform uuid is null or empty";
			log.error(msg);
			throw new ApplicationRuntimeException(msg);
		}
		return getWebVisitor().getWebform(uuid);
	}

	private boolean saveAndValidActiveStepParameters(ch.dunes.vso.web.webform.Webform webform, boolean validMandatory)
	{
		// Once the form is ready to submit, the request is not read again and validation counts as
		// passed.
		if (webform.isDisplayReadyToSubmit())
			return true;
		// if the command is cmd=schedule and we are in the first step
		if(webform.isScheduleFormVisible() && webform.isFirstStep())
		{
			// On the first step of a schedule form, the request supplies the schedule fields
			// instead of the step's workflow parameters. This branch returns their validity and
			// does no dependency updates, session caching or step validation.
			ch.dunes.vso.web.webform.ScheduleFormFields scheduleFormFields = webform.getScheduleFormFields();
			
			// get and save the taskName value
			String taskNameValue = getQueryParameter(scheduleFormFields.getFormTaskName());
			scheduleFormFields.setTaskName(taskNameValue);

			// get and save the execution date value
			String executionDateValue = getQueryParameter(scheduleFormFields.getFormExecutionDate());
			scheduleFormFields.getExecutionDateParameter().convertAndSetEditorValue(executionDateValue);
			

			// get and save the endDateflag value
			String specifiedEndDateValue = getQueryParameter(scheduleFormFields.getFormSpecifiedEndDate());
			// Only the string "true", in any case, sets the end-date flag; blank or other values
			// clear it.
			if(!StringUtil.isBlank(specifiedEndDateValue) && specifiedEndDateValue.equalsIgnoreCase("true"))
				scheduleFormFields.setSpecifiedEndDate(true);
			else
				scheduleFormFields.setSpecifiedEndDate(false);
			
			// get and save the endDate value
			String endDateValue = getQueryParameter(scheduleFormFields.getFormEndDate());
			scheduleFormFields.getEndDateParameter().convertAndSetEditorValue(endDateValue);
			
			// get the recurrence values
			Recurrence.saveValuesFromRequest(getRequest(), getRequestCycle(), scheduleFormFields);
			
			// test it the parameters are valid
			return scheduleFormFields.validParameters();
		}
		
		// get value of the parameter and convert them
		for (WebformParameter p : webform.getActiveStep().getParameters())
		{
			// If the parameter exist in the Request
			if (isRequestParameterDefined(p.getFormName()))
			{
				String value = getQueryParameter(p.getFormName());
				// A credential field posts the user name under its form name, plus two password
				// fields suffixed _password1 and _password2.
				if (p.getType().equalsIgnoreCase("Credential"))
				{
					String psw1 = getQueryParameter(p.getFormName() + "_password1");
					String psw2 = getQueryParameter(p.getFormName() + "_password2");
					// Conversion is assumed to succeed and is marked as failed only when the two
					// passwords differ.
					p.setConversionOk(true);

					if (StringUtil.isBlank(value))
					{
						// A blank user name clears the credential to TypeConverter.NULL_OBJECT
						// whatever the passwords hold.
						p.setEditorValue(TypeConverter.NULL_OBJECT);
					} else
					{
						if (psw1 == null)
							psw1 = "";
						if (psw2 == null)
							psw2 = "";
						// Mismatched passwords, for example "a" and "b", are both reset to empty,
						// and the parameter is marked with a conversion error and the message
						// shown to the user.
						if (!psw1.equals(psw2))
						{
							psw1 = "";
							psw2 = "";
							p.setConversionOk(false);
							p.setSimpleMessageInvalidUserInput("Passwords are not the same");
						}
						// A new UserToken replaces the editor value only when
						// EditorCredential2.hasChanged reports a change for psw1; otherwise the
						// stored credential stays.
						if(EditorCredential2.hasChanged(psw1, p))
						{
							UserToken userToken = new UserToken(value, psw1);
							p.setEditorValue(userToken);
						}
					}
				} else
				{
					// Other types are converted from the posted string by the parameter itself.
					p.convertAndSetEditorValue(value);
				}
			} else
			{
				// it can be a MimeAttachment parameter
				if (p.getType().equalsIgnoreCase("MimeAttachment"))
				{
					// A file field missing from the normal parameters is read from the multipart
					// decoder under the same form name.
					ServletMultipartDecoder decoder = getDecoder();
					MimeAttachment mimeAttachment = new MimeAttachment();
					IUploadFile file = decoder.getFileUpload(p.getFormName());
					// With no upload part at all the value is cleared to null, while a zero-size
					// upload leaves the previous value in place.
					if (file != null)
					{
						// only a non-empty uploaded file sets the value
						long size = file.getSize();
						if(size > 0)
						{
							mimeAttachment.setMimeType(file.getContentType());
							mimeAttachment.setName(file.getFileName());
							InputStream fis = file.getStream();
							try
							{
								// The whole stream is read into memory as the attachment content.
								byte[] content = WebviewHelper.asByteArray(fis);
								mimeAttachment.setContent(content);
								p.setEditorValue(mimeAttachment);
							} catch (IOException e)
							{
								// A read failure is only logged, and the parameter keeps its
								// previous value.
								String msg = "Error when getting content of the mime attachement of " + p.getName();
								log.error(msg, e);
							}
						}
					} else
						p.setEditorValue(null);

				} else
				{
					// Parameters that are neither posted nor attachments keep their values; hidden
					// ones are expected to be absent, so only visible ones are traced.
					if (log.isDebugEnabled() && p.isVisible()) // trace only unattended exception
						log.debug("The parameter '" + p.getName()
								+ "' is not defined in the HTTP Request probably because it was not visible.");
				}
			}
		}

		// Fire the event depends on all parameters if the value was changed
		for (WebformParameter p : webform.getActiveStep().getParameters())
		{
			// This runs after every value of the step has been read, so dependents see the whole
			// step's input. Previous null or "__NULL__" with a value now set fires an update; "a"
			// changed to "b" fires one; "a" kept as "a" does not; null with the value still
			// NULL_OBJECT does not.
			if (isStringValueNull(p.getPreviousStringValue()) && !isObjectValueNull(p.getObjectValue()))
			{
				// a value was set while there was no previous one: update the dependent parameters
				p.updateDependentParameters(webform);
			} else
			{
				if (!isStringValueNull(p.getPreviousStringValue()) && !p.getPreviousStringValue().equals(p.getStringValue()))
				{
					p.updateDependentParameters(webform);
				}
			}
		}

		// Editors are re-initialized after the dependency updates and before validation, so
		// validation sees the recomputed parameters.
		webform.getActiveStep().initializeEditorValues();
		// verifies if parameter are valid
		webform.validActiveStepParameters(validMandatory);

		// if the page must save the parameters in session
		if (webform.getWorkflowId() != null && webform.isSaveParametersInSession())
		{
			Map<String, Map<String, Object>> filledWorkflows = getWebVisitor().getFilledWorkflows();
			// Hashtable rejects null values, and NULL_OBJECT entries are filtered too, so cleared
			// fields are not cached. The new map replaces the whole cached map for this workflow
			// id.
			Map<String, Object> filledWorfklow =   new Hashtable<String, Object>();
			for (WebformParameter p : webform.getAllParameters())
			{
				if (p.getObjectValue() != null && p.getObjectValue() != TypeConverter.NULL_OBJECT)
					filledWorfklow.put(p.getName(), p.getObjectValue());
			}
			filledWorkflows.put(webform.getWorkflowId(), filledWorfklow);
		}
		
		// Callers return early on false, leaving the page to show the step with its validation
		// errors.
		return !webform.isValidationError();
	}

	private boolean isStringValueNull(String stringValue)
	{
		// A string value counts as empty when it is null or the "__NULL__" marker.
		return stringValue == null || "__NULL__".equals(stringValue);
	}

	private boolean isObjectValueNull(Object object)
	{
		// An object value counts as empty when it is null or equal to TypeConverter.NULL_OBJECT.
		return object == null || TypeConverter.NULL_OBJECT.equals(object);
	}

	private void updateStep()
	{
		// The client sends the DOM id of the changed field, which is turned into a form name
		// before the blank check; a missing id fails with the parameterName error.
		String parameterThatFiredUpdate = getQueryParameter(PARAMETER_PARAMETER_NAME);
		// Get the name of the parameter, the parameter id is delivered from the javascript
		if (!StringUtil.isBlank(parameterThatFiredUpdate))
			parameterThatFiredUpdate = WebformParameter.deductFormNameFromFormId(parameterThatFiredUpdate);
		assertParameterNotNull(PARAMETER_PARAMETER_NAME, parameterThatFiredUpdate);

		ch.dunes.vso.web.webform.Webform webform = getWebform();
		// mandatory parameters are not checked here
		if (!saveAndValidActiveStepParameters(webform, false))
			return;
		// Focus moves to the first visible parameter after the one that fired. With A, hidden B
		// and C where A fired, focus goes to C; when the firing parameter is last or not found, no
		// focus is set.
		boolean takeNextParameter = false;
		// Search next parameter in the list, and if it is visible set the focus on it.
		for (WebformParameter p : webform.getActiveStep().getParameters())
		{
			if (!takeNextParameter)
			{
				if (p.getFormName().equalsIgnoreCase(parameterThatFiredUpdate))
				{
					takeNextParameter = true;
				}
				continue;
			}
			if (p.isVisible())
			{
				setGiveFocus(true);
				setParameterToGiveFocus(p.getSelectableFormId());
				break;
			}
		}
	}

	private void displayStep()
	{
		// The step position must be a decimal integer; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		String position = getQueryParameter(PARAMETER_STEP_ID);
		assertParameterNotNull(PARAMETER_STEP_ID, position);
		int pos = Integer.parseInt(position);
		ch.dunes.vso.web.webform.Webform webform = getWebform();
		// mandatory parameters are not checked here
		if (!saveAndValidActiveStepParameters(webform, false))
			return;
		// The form switches only when some step has that position, and setActiveStepIndex receives
		// the position value itself; otherwise the active step stays as it is.
		for (WebformStep step : webform.getSteps())
		{
			if (step.getPosition() == pos)
			{
				webform.setActiveStepIndex(pos);
				return;
			}
		}
	}

	private void submitWebform()
	{
		// Submit validates mandatory fields; on a step that is not the last it only advances, so
		// the workflow runs only from the last step.
		ch.dunes.vso.web.webform.Webform webform = getWebform();

		if (!saveAndValidActiveStepParameters(webform, true))
			return;

		if (!getWebform().isLastStep())
		{
			getWebform().activeNextStep();
			return;
		}

		// Dispatch uses the command stored on the form when it was created, not the current
		// request's cmd.
		if (webform.getCmd().equalsIgnoreCase(CMD_EXECUTE_WORKFLOW))
		{
			String id;
			try
			{
				id = executeWorkflow();
			} catch (NotAllowedOperationException e)
			{
				String msg = "user " + getUsername() + " has no right to execute worklow ";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(403);
				setCommand(true);
				setCommandResult("ERROR - You don't have access to this workflow");
				return;
			} catch (WorkflowNotFoundException e)
			{
				String msg = "Cannot find the workflow";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(409);
				setCommand(true);
				setCommandResult("ERROR - Cannot find the workflwo");
				// A missing workflow discards the form here, while missing rights above keep it.
				getWebVisitor().deleteWebform(webform.getUuid());
				return;
			}
			// A null id means execution failed after the checks; executeWorkflow has already
			// written the error result, and the form is kept.
			if (id == null)
				return;
			log.debug("workflow executed");
			setCommandResult("OK:id=" + id);
			getWebVisitor().deleteWebform(webform.getUuid());
		}
		else if (webform.getCmd().equalsIgnoreCase(CMD_SCHEDULE_WORKFLOW))
		{
			String id;
			try
			{
				id = scheduleWorkflow();
			} catch (NotAllowedOperationException e)
			{
				String msg = "user " + getUsername() + " has no right to execute worklow ";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(403);
				setCommand(true);
				setCommandResult("ERROR - You don't have access to this workflow");
				return;
			} catch (WorkflowNotFoundException e)
			{
				String msg = "Cannot find the workflow";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(409);
				setCommand(true);
				setCommandResult("ERROR - Cannot find the workflwo");
				return;
			}
			if (id == null)
				return;
			log.debug("workflow scheduled");
			setCommandResult("OK:id=" + id);
			getWebVisitor().deleteWebform(webform.getUuid());
		} else if (webform.getCmd().equalsIgnoreCase(CMD_ANSWER_WORKFLOW))
		{
			String id;
			try
			{
				id = answerWorkflow();
			} catch (NotAllowedOperationException e)
			{
				// no right to answer is reported as an answered workflow token
				String msg = "user " + getUsername() + " has no right to answer this worklow input ";
				log.warn(msg);
				// Missing answer rights are reported as success with the stored token id, and the
				// form is discarded.
				id = webform.getWorkflowTokenId();
				setCommandResult("OK:id=" + id);
				getWebVisitor().deleteWebform(webform.getUuid());
				return;
			} catch (WorkflowInputNotFoundException e)
			{
				String msg = "Cannot find the workflow input";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(409);
				setCommand(true);
				getWebVisitor().deleteWebform(webform.getUuid());
				setCommandResult("ERROR - Cannot find the workflwo input");
				return;
			}
			if (id == null)
				return;
			log.debug("workflow answered");
			setCommandResult("OK:id=" + id);
			getWebVisitor().deleteWebform(webform.getUuid());
		} else if (webform.getCmd().equalsIgnoreCase(CMD_ANSWER_WORKFLOW_IN_SYNC_MODE))
		{
			// The sync modes write their own results and discard the form themselves.
			answerWorkflowInSyncMode();
		} else if (webform.getCmd().equalsIgnoreCase(CMD_EXECUTE_WORKFLOW_IN_SYNC_MODE))
		{
			executeWorkflowInSyncMode();
		}
		else
		{
			// Any other stored command throws.
			String msg = "Submit method doesn't implement cmd=" + webform.getCmd() + ".";
			log.error(msg);
			throw new ApplicationRuntimeException(msg);
		}

	}

	private void resetWebform()
	{
		ch.dunes.vso.web.webform.Webform webform = getWebform();
		// Dropping the cached values means setFilledWorfklowValuesFromSession restores nothing for
		// this workflow on the next form.
		webform.reinitializeWebform();
		if(!StringUtil.isBlank(webform.getWorkflowId()))
			getWebVisitor().getFilledWorkflows().remove(webform.getWorkflowId());
	}

	private void autostart()
	{
		// Runs the form's stored command right away with its current values, without a user
		// submission; it is called from pageValidate and the sync methods just after a form is
		// saved or replaced.
		ch.dunes.vso.web.webform.Webform webform = getWebform();
		if (webform.getCmd().equalsIgnoreCase(CMD_EXECUTE_WORKFLOW))
		{
			String id;
			try
			{
				id = executeWorkflow();
			} catch (NotAllowedOperationException e)
			{
				String msg = "user " + getUsername() + " has no right to execute worklow ";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(403);
				setCommand(true);
				setCommandResult("ERROR - You don't have access to this workflow");
				return;
			} catch (WorkflowNotFoundException e)
			{
				String msg = "Cannot find the workflow";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(409);
				setCommand(true);
				setCommandResult("ERROR - Cannot find the workflwo");
				return;
			}
			// The early returns skip the deletion at the end, so a failed run leaves the form in
			// the visitor.
			if (id == null)
				return;
			log.debug("workflow executed in autostart mode");
			setCommandResult("OK:id=" + id);
		} else if (webform.getCmd().equalsIgnoreCase(CMD_ANSWER_WORKFLOW))
		{
			String id;
			try
			{
				id = answerWorkflow();
			} catch (NotAllowedOperationException e)
			{
				// no right to answer is reported as an answered workflow token
				String msg = "user " + getUsername() + " has no right to answer this worklow input ";
				log.warn(msg);
				id = webform.getWorkflowTokenId();
				setCommandResult("OK:id=" + id);
				getWebVisitor().deleteWebform(webform.getUuid());
				return;
			} catch (WorkflowInputNotFoundException e)
			{
				String msg = "Cannot find the workflow input";
				log.error(msg);
				getRequestCycle().getInfrastructure().getResponse().setStatus(409);
				setCommand(true);
				setCommandResult("ERROR - Cannot find the workflwo input");
				return;
			}
			if (id == null)
				return;
			log.debug("wofklow answered in autostart mode");
			setCommandResult("OK:id=" + id);

		} else if (webform.getCmd().equalsIgnoreCase(CMD_EXECUTE_WORKFLOW_IN_SYNC_MODE))
		{
			executeWorkflowInSyncMode();
			log.debug("workflow executed in autostart mode and in sync mode");
		} else if (webform.getCmd().equalsIgnoreCase(CMD_ANSWER_WORKFLOW_IN_SYNC_MODE))
		{
			answerWorkflowInSyncMode();
			log.debug("wofklow answered in autostart mode and in sync mode");
		} else
		{
			String msg = "autostart mode only works with cmd=" + CMD_EXECUTE_WORKFLOW + ", cmd=" + CMD_ANSWER_WORKFLOW
					+ " or cmd=" + CMD_EXECUTE_WORKFLOW_IN_SYNC_MODE;
			log.error(msg);
			throw new ApplicationRuntimeException(msg);
		}
		// the webform is no longer needed
		getWebVisitor().deleteWebform(webform.getUuid());
	}

	/**
	 * A name counts as present when it has a non-blank value or appears among the request's
	 * parameter names. A posted empty field is therefore read and converted as empty, while a
	 * field that was not posted is skipped.
	 */
	private boolean isRequestParameterDefined(String parameterName)
	{
		String value = getQueryParameter(parameterName);
		if (!StringUtil.isBlank(value))
			return true;
		Enumeration<?> names = getRequest().getParameterNames();
		while (names.hasMoreElements())
		{
			if (parameterName.equals((String) names.nextElement()))
				return true;
		}
		return false;
	}

	/**
	 * Path relative to the application root, used to build every command URL below.
	 */
	public static String THIS_PAGE = "system/vmo/partials/webform.html";
	

	public String getCancelCommandUrl()
	{
		// The cancel and reset URLs carry the form uuid; the step, submit and update URLs carry
		// none, so those requests must supply it for getWebform to succeed.
		return getAbsoluteUrl("~/" + THIS_PAGE + "?" + PARAMETER_COMMAND + "=" + CMD_CANCEL + "&uuid="
				+ getWebform().getUuid());
	}

	public String getResetCommandUrl()
	{
		return getAbsoluteUrl("~/" + THIS_PAGE + "?" + PARAMETER_COMMAND + "=" + CMD_RESET + "&uuid="
				+ getWebform().getUuid());
	}

	public String getNextStepCommandUrl()
	{
		return getAbsoluteUrl("~/" + THIS_PAGE + "?" + PARAMETER_COMMAND + "=" + CMD_NEXT_STEP);
	}

	public String getPreviousStepCommandUrl()
	{
		return getAbsoluteUrl("~/" + THIS_PAGE + "?" + PARAMETER_COMMAND + "=" + CMD_PREVIOUS_STEP);
	}

	public String getSubmitCommandUrl()
	{
		return getAbsoluteUrl("~/" + THIS_PAGE + "?" + PARAMETER_COMMAND + "=" + CMD_SUBMIT);
	}

	public String getUpdateStepCommandUrl()
	{
		return getAbsoluteUrl("~/" + THIS_PAGE + "?" + PARAMETER_COMMAND + "=" + CMD_UPDATE_STEP);
	}

	public String getGoToStepCommandUrl()
	{
		return getAbsoluteUrl("~/" + THIS_PAGE + "?" + PARAMETER_COMMAND + "=" + CMD_GET_STEP);
	}

	public Integer getStepNumber()
	{
		// Number of steps in the current form.
		return getWebform().getSteps().size();
	}

	public String getStepDomClass(WebformStep step)
	{
		// The active step gets "webformActiveStep", a later position "webformStep" and an earlier
		// one "webformCompletedStep"; with the active step at position 2, a step at 3 is pending
		// and one at 1 is completed.
		if (getWebform().isSameStep(getWebform().getActiveStep(), step))
			return "webformActiveStep";
		if (step.getPosition() > getWebform().getActiveStep().getPosition())
			return "webformStep";
		return "webformCompletedStep";
	}

	/**
	 * Marks the command as run first, so the page reports a command even when an exception
	 * follows. Attributes are collected from all form values before the workflow is fetched again
	 * by id and rights are checked again. Not-found and no-rights cases are thrown to the caller,
	 * while failures of the execution itself are logged, written into CommandResult and returned
	 * as null.
	 */
	private String executeWorkflow() throws NotAllowedOperationException, WorkflowNotFoundException
	{
		setCommand(true);
		ch.dunes.vso.web.webform.Webform webform = getWebform();
		Vector<WorkflowTokenAttribute> attributes = new Vector<WorkflowTokenAttribute>();
		webform.fillWorkflowTokenAttributes(attributes);
		Workflow workflow = WebformUtil.getWorkflow(webform.getWorkflowId(), getPage().getRequestCycle());
		if (workflow == null)
		{
			throw new WorkflowNotFoundException("Workflow id " + webform.getWorkflowId() + " not found");
		}
		if (!AccessRightsHelper.canExecute(workflow))
		{
			throw new NotAllowedOperationException("User has not access to workflow id " + webform.getWorkflowId());
		}
		try
		{
			IVSOFactoryClient factory = getWebVisitor().getUserFactory();
			WorkflowToken token = factory.executeWorkflow(workflow, attributes, getWebVisitor().getUserToken());
			// The token list is changed while holding the factory's locker, and a token already
			// present is not added a second time.
			synchronized (((VSOFactoryClient) factory).getLocker())
			{
				if (!workflow.getWorkflowTokens().contains(token))
				{
					workflow.getWorkflowTokens().add(token);
				}
			}
			log.debug("Started execution of workflow: " + workflow.getName() + " (" + workflow.getId() + ")");
			// The returned id is the token's StringRepresentation parameter form, or "ERROR" if
			// that cannot be built.
			return toParam(token);
		} catch (Exception e)
		{
			log.warn("Error : " + e.getMessage());
			setCommandResult("ERROR - Workflow execution failed");
		}
		return null;
	}
	
	private String scheduleWorkflow() throws NotAllowedOperationException, WorkflowNotFoundException
	{
		// Uses the same checks and error handling as executeWorkflow but stores a scheduled task
		// instead of running the workflow.
		setCommand(true);
		ch.dunes.vso.web.webform.Webform webform = getWebform();
		Vector<WorkflowTokenAttribute> attributes = new Vector<WorkflowTokenAttribute>();
		getWebform().fillWorkflowTokenAttributes(attributes);
		Workflow workflow = WebformUtil.getWorkflow(webform.getWorkflowId(), getPage().getRequestCycle());
		if (workflow == null)
		{
			throw new WorkflowNotFoundException("Workflow id " + webform.getWorkflowId() + " not found");
		}
		if (!AccessRightsHelper.canExecute(workflow))
		{
			throw new NotAllowedOperationException("User has not access to workflow id " + webform.getWorkflowId());
		}
		try
		{
			IVSOFactoryClient factory = getWebVisitor().getUserFactory();
			// The task is built from the schedule fields; the recurrence end date is copied only
			// when the end-date flag is set.
			Task task = new Task(null);
			task.setName(webform.getScheduleFormFields().getTaskName());
			task.setExecutionDate(webform.getScheduleFormFields().getExecutionDate());
			task.setRecurrencePattern(webform.getScheduleFormFields().getRecurrencePattern().getPattern());
			task.setRecurrenceCycle(webform.getScheduleFormFields().getRecurrencePattern().getCycle());
			task.setWorkflow(workflow);
			task.setRunningUserName((String)factory.getToken().getPrincipal());
			if(webform.getScheduleFormFields().isSpecifiedEndDate())
				task.setRecurrenceEndDate(webform.getScheduleFormFields().getEndDate());
			
			task.setRunningPassword(PasswordTokenUtils.prepare(factory.getSessionID()));
			task.setParameters(attributes);
			// insertTask returns the stored task, which replaces the local one and is appended to
			// the factory's task list before its representation is returned.
			task = factory.insertTask(task);
			factory.getAllTasks().add(task);
			log.debug("Scheduled workflow: " + workflow.getName() + " (" + workflow.getId() + ")");
			log.debug("Task created: " + task.getName() + " (" + task.getId() + ")");
			return toParam(task);
		} catch (Exception e)
		{
			log.warn("Error : " + e.getMessage());
			setCommandResult("ERROR - Workflow scheduling failed");
		}
		return null;
	}


	/**
	 * The input is fetched again by the stored token id at submit time, because it may have been
	 * answered since the form opened. Not-found and no-rights cases are thrown, and answer
	 * failures become null with an error result.
	 */
	private String answerWorkflow() throws NotAllowedOperationException, WorkflowInputNotFoundException
	{
		setCommand(true);
		ch.dunes.vso.web.webform.Webform webform = getWebform();
		Vector<WorkflowTokenAttribute> attributes = new Vector<WorkflowTokenAttribute>();
		webform.fillWorkflowTokenAttributes(attributes);
		WorkflowInput workflowInput = WebformUtil.getWorkflowInput(webform.getWorkflowTokenId(), getPage().getRequestCycle());
		if (workflowInput == null)
		{
			throw new WorkflowInputNotFoundException(
					"No input for this Active Workflow. Perhaps you or someone else has already answered it or you are not allowed to see it.");
		}
		if (!canAnswer(workflowInput))
		{
			throw new NotAllowedOperationException("User has not access right for this Active Workflow");
		}
		try
		{
			WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory().answerWorkflowInput(workflowInput.getId(), attributes);
			// After a successful answer the input object is invalidated, and the returned id is
			// that of its workflow token.
			workflowInput.invalidate();
			log.debug("Started answering of workflowInput: " + workflowInput.getName() + " (" + workflowInput.getId() + ")");
			return toParam(workflowInput.getWorkflowToken());
		} catch (Exception e)
		{
			log.warn("Error : " + e.getMessage());
			setCommandResult("ERROR - Workflow input answer failed");
		}
		return null;
	}

	/**
	 * Answers the input, then waits for the token to settle. If the token stops at a new input for
	 * the user, a fresh answersync form is built from it, carrying the old form's values, and may
	 * be autostarted; otherwise the final token id or return URL is reported.
	 */
	private void answerWorkflowInSyncMode()
	{
		ch.dunes.vso.web.webform.Webform webform = getWebform();
		Vector<WorkflowTokenAttribute> attributes = new Vector<WorkflowTokenAttribute>();
		webform.fillWorkflowTokenAttributes(attributes);
		WorkflowInput workflowInput = WebformUtil.getWorkflowInput(webform.getWorkflowTokenId(), getPage().getRequestCycle());
		if (workflowInput == null)
		{
			String msg = "No input for this Active Workflow. Perhaps you or someone else has already answered it or you are not allowed to see it.";
			log.error(msg);
			setCommand(true);
			// A missing input is reported as OK, not as an error, and the form is kept.
			setCommandResult("OK: wofklow executed in sync mode. No input for this workflow. 1");
			return;
		}
		if (!canAnswer(workflowInput))
		{
			String msg = "user " + getUsername() + " has no access to the worklow input'" + workflowInput.getName() + "'";
			log.error(msg);
			getRequestCycle().getInfrastructure().getResponse().setStatus(403);
			setCommand(true);
			setCommandResult("ERROR - You don't have access to this workflow input");
			return;
		}
		// wiId keeps the answered input's id so that the polling loop can tell the same input from
		// a new one.
		String wiId = workflowInput.getId();
		try
		{
			WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory().answerWorkflowInput(workflowInput.getId(), attributes);
			workflowInput.invalidate();
			log.debug("Started answering of workflowInput: " + workflowInput.getName() + " (" + workflowInput.getId() + ")");
		} catch (Exception e)
		{
			log.warn("Error : " + e.getMessage());
			setCommand(true);
			setCommandResult("ERROR - Workflow input answer failed");
			return;
		}
		WorkflowToken wt = null;
		boolean isRunning = true;
		// WARNING: we will ask workflow every 250 milliseconds during max 5 minutes = 1200 loop ! don't forget it 
		int i = 0;
		while(isRunning)
		{
			if(isRunning)
			{
				// wait 250 milliseconds between two polls of the workflow token
			    try
				{
					Thread.sleep(250);
				} catch (InterruptedException e)
				{
					log.warn("Error : " + e.getMessage());
				}
			}
			wt = WebformUtil.getWorkflowToken(webform.getWorkflowTokenId(), getPage().getRequestCycle());
			// Null or "running" keep polling. "waiting" stops only when a different input exists,
			// for example input X was answered and the token now waits on Y; waiting on X again,
			// or with no readable input, keeps polling. Any other state stops.
			if(wt == null || wt.getGlobalState().equalsIgnoreCase("running"))
			{
				// consider the workflow is isRunning if is still running
			} else if(wt.getGlobalState().equalsIgnoreCase("waiting"))
			{
				WorkflowInput myInput = WebformUtil.getWorkflowInput(wt.getId(), getRequestCycle());
				if(myInput != null && !myInput.getId().equals(wiId))
				{
					// if the input ask to fill new value, we consider it is not running and exit
					isRunning = false;
				} else
				{
					if(myInput != null && myInput.getId().equals(wiId))
						log.debug("same workflow input. go for another loop ! " + i);
					else
						log.debug("workflow input is null. go for another loop ! " + i);
				}
			} else
			{
				isRunning = false;
			}
			// The counter ends the loop when it reaches 1201, so at most 1201 polls, each after a
			// 250 ms sleep, or about 300 seconds; an interrupted sleep is only logged and polling
			// goes on.
			i++;
			if(i > 1200){
				// if the loop last to long, force to quit the loop
				isRunning = false;
			}
		}
		
		// After a timeout wt may still be running; it then takes the else branch and is reported
		// as OK with its id.
		if(wt != null)			
			if (wt.getGlobalState().equalsIgnoreCase("waiting"))
			{
				
				// The new pending input is looked up by the token's id.
				workflowInput = WebformUtil.getWorkflowInput(wt.getId(), getRequestCycle());
				if (workflowInput == null)
				{
					String msg = "No input for this Active Workflow. Perhaps you or someone else has already answered it or you are not allowed to see it.";
					log.error(msg);
					setCommand(true);
					setCommandResult("OK: wofklow executed in sync mode. No input for this workflow. 2");
					return;
				}
				// Without rights on the next input, the run is reported as OK with the token id,
				// or with the return URL attribute's value when the token holds one, and the form
				// is discarded.
				if (!canAnswer(workflowInput))
				{
					String msg = "user " + getUsername() + " has no access to the worklow '" + wt.getName() + "'";
					log.info(msg);
					setCommand(true);
					setCommandResult("OK:id=" + toParam(wt));
					String returnUrlFromAttribute = getWorkflowTokenAttributeValue(webform.getReturnUrlAttribute(), wt);
					if (!StringUtil.isBlank(returnUrlFromAttribute))
					{
						setCommandResult("OK:url=" + returnUrlFromAttribute);
					}
					getWebVisitor().deleteWebform(webform.getUuid());
					return;
				}

				ch.dunes.vso.web.webform.Webform inputWebform = new ch.dunes.vso.web.webform.Webform(workflowInput,
						getWebviewUrl());
				inputWebform.setCmd(CMD_ANSWER_WORKFLOW_IN_SYNC_MODE);
				// Values entered in the previous form are copied into the new form before
				// predefined values and defaults are applied.
				inputWebform.setValuesFromWebfom(webform);
				setCancelAndReturnValues(inputWebform);
				setPredifinedInputValues(inputWebform);
				inputWebform.initializeDefaultValues();
				// replace the webform loaded from wofklowInput by the new webform (with conserved values from the first wofklow)
				getWebVisitor().updateWebform(inputWebform);
				
				// A query value that parses to false does not stop the start, because the else
				// branch still checks the previous form's own autostart flag; only "true" forces a
				// start.
				boolean autostart = false;
				// the query parameter takes precedence
				if (!StringUtil.isBlank(getQueryParameter(PARAMETER_AUTOSTART)))
					autostart = Boolean.parseBoolean(getQueryParameter(PARAMETER_AUTOSTART));
				if (autostart)
					autostart();
				else
				{
					if (webform.isAutoStart())
						autostart();
				}
			} else
			{
				// Any final state other than waiting ends the form: OK with the token id, replaced
				// by OK:url= when the return URL attribute holds a value.
				setCommand(true);
				log.debug("wofklow executed in sync mode");
				setCommandResult("OK:id=" + toParam(wt));
				String returnUrlFromAttribute = getWorkflowTokenAttributeValue(webform.getReturnUrlAttribute(), wt);
				if (!StringUtil.isBlank(returnUrlFromAttribute))
				{
					setCommandResult("OK:url=" + returnUrlFromAttribute);
				}
				getWebVisitor().deleteWebform(webform.getUuid());
			}
	}

	/**
	 * Starts the workflow, then polls its token; unlike the answer case, any state other than
	 * running or null stops polling, waiting included.
	 */
	private void executeWorkflowInSyncMode()
	{
		WorkflowToken token = null;
		ch.dunes.vso.web.webform.Webform webform = getWebform();
		Vector<WorkflowTokenAttribute> attributes = new Vector<WorkflowTokenAttribute>();
		webform.fillWorkflowTokenAttributes(attributes);
		// A missing workflow gives 409 and missing rights give 403, and an execution failure gives
		// an ERROR result; each returns without polling.
		Workflow workflow = WebformUtil.getWorkflow(webform.getWorkflowId(), getPage().getRequestCycle());
		if (workflow == null)
		{
			String msg = "Cannot find the workflow";
			log.error(msg);
			getRequestCycle().getInfrastructure().getResponse().setStatus(409);
			setCommand(true);
			setCommandResult("ERROR - Cannot find the workflwo");
			return;
		}
		if (!AccessRightsHelper.canExecute(workflow))
		{
			String msg = "user " + getUsername() + " has no access to the worklow'" + workflow.getName() + "'";
			log.error(msg);
			getRequestCycle().getInfrastructure().getResponse().setStatus(403);
			setCommand(true);
			setCommandResult("ERROR - You can't access this workflow");
			return;
		}
		try
		{
			IVSOFactoryClient factory = getWebVisitor().getUserFactory();
			token = factory.executeWorkflow(workflow, attributes, getWebVisitor().getUserToken());
			synchronized (((VSOFactoryClient) factory).getLocker())
			{
				if (!workflow.getWorkflowTokens().contains(token))
				{
					workflow.getWorkflowTokens().add(token);
				}
			}
			log.debug("Started execution of workflow in sync mode: " + workflow.getName() + " (" + workflow.getId() + ")");
		} catch (Exception e)
		{
			log.error("Error : " + e.getMessage());
			setCommand(true);
			setCommandResult("ERROR - Workflow execution failed");
			return;
		}
		// poll the workflow token every 250 milliseconds, at most 1200 times
		WorkflowToken wt = null;
		boolean isRunning = true;
		int i = 0;
		while(isRunning)
		{
			if(isRunning)
			{
				// wait 250 milliseconds between two polls of the workflow token
			    try
				{
					Thread.sleep(250);
				} catch (InterruptedException e)
				{
					log.warn("Error : " + e.getMessage());
				}
			} else
			{
				token = wt;
			}
			// Inside the loop the else branch that copies wt into token never runs, because
			// isRunning is always true there. So token stays the value returned by
			// executeWorkflow; if that call threw, the method has already returned.
			wt = WebformUtil.getWorkflowToken(token.getId(), getPage().getRequestCycle());
			// One poll per 250 ms, up to 1201 polls, as in answerWorkflowInSyncMode.
			if(wt == null || wt.getGlobalState().equalsIgnoreCase("running"))
			{
				// consider the workflow is isRunning if is still running
			} else
			{
				isRunning = false;
			}
			
			i++;
			if(i > 1200){
				// if the loop last to long, force to quit the loop
				isRunning = false;
			}
		}
		
		if(wt != null)			
			if (wt.getGlobalState().equalsIgnoreCase("waiting"))
			{
				// When waiting, the input pending on the token becomes a new answersync form that
				// keeps the values entered so far.
				WorkflowInput workflowInput = WebformUtil.getWorkflowInput(wt.getId(), getRequestCycle());
				if (workflowInput == null)
				{
					String msg = "No input for this Active Workflow. Perhaps you or someone else has already answered it or you are not allowed to see it.";
					log.error(msg);
					setCommand(true);
					// A missing input is reported as OK and the form is kept.
					setCommandResult("OK: wofklow executed in sync mode. No input for this workflow.");
					return;
				}
				if (!canAnswer(workflowInput))
				{
					String msg = "user " + getUsername() + " has no access to the worklow input '"
							+ workflowInput.getName() + "'";
					log.info(msg);
					setCommand(true);
					setCommandResult("OK:id=" + toParam(wt));
					String returnUrlFromAttribute = getWorkflowTokenAttributeValue(webform.getReturnUrlAttribute(), wt);
					if (!StringUtil.isBlank(returnUrlFromAttribute))
					{
						setCommandResult("OK:url=" + returnUrlFromAttribute);
					}
					getWebVisitor().deleteWebform(webform.getUuid());
					return;
				}
				ch.dunes.vso.web.webform.Webform inputWebform = new ch.dunes.vso.web.webform.Webform(workflowInput,
						getWebviewUrl());
				inputWebform.setCmd(CMD_ANSWER_WORKFLOW_IN_SYNC_MODE);
				inputWebform.setValuesFromWebfom(webform);
				setCancelAndReturnValues(inputWebform);
				setPredifinedInputValues(inputWebform);
				inputWebform.initializeDefaultValues();
				// replace the webform loaded from wofklowInput by the new webform (with conserved values from the first wofklow)
				getWebVisitor().updateWebform(inputWebform);

				boolean autostart = false;
				// the query parameter takes precedence
				if (!StringUtil.isBlank(getQueryParameter(PARAMETER_AUTOSTART)))
					autostart = Boolean.parseBoolean(getQueryParameter(PARAMETER_AUTOSTART));
				if (autostart)
					autostart();
				else
				{
					if (webform.isAutoStart())
						autostart();
				}
			} else
			{
				setCommand(true);
				log.debug("wofklow executed in sync mode");
				setCommandResult("OK:id=" + toParam(wt));
				String returnUrlFromAttribute = getWorkflowTokenAttributeValue(webform.getReturnUrlAttribute(), wt);
				if (!StringUtil.isBlank(returnUrlFromAttribute))
				{
					setCommandResult("OK:url=" + returnUrlFromAttribute);
				}
				getWebVisitor().deleteWebform(webform.getUuid());
			}
		
	}
	
	/**
	 * Schedule fields of the current form, resolved through getWebform.
	 */
	public ScheduleFormFields getScheduleFormFields()
	{
		return getWebform().getScheduleFormFields();
	}

	/**
	 * Searches the token's current attribute stack by case-insensitive name, using "returnUrl"
	 * when no name was configured; the first match wins. For example, a blank configured name and
	 * an attribute "ReturnURL" holding "/done" return "/done", while a blank value or a null token
	 * gives null.
	 */
	private String getWorkflowTokenAttributeValue(String attributeName, WorkflowToken workflowToken)
	{
		if (StringUtil.isBlank(attributeName))
			attributeName = DEFAULT_RETURN_URL_ATTRIBUTE_NAME_VALUE;
		if (workflowToken != null)
		{
			Collection<WorkflowTokenAttribute> attributes = workflowToken.getCurrentAttributeStack();
			WorkflowTokenAttribute att = null;
			for (WorkflowTokenAttribute candidate : attributes)
			{
				if (candidate.getName().equalsIgnoreCase(attributeName))
				{
					att = candidate;
					break;
				}
			}
			if (att != null && !StringUtil.isBlank(att.getStringValue()))
				return att.getStringValue();
		}
		return null;

	}

	/**
	 * Any failure to build the representation is logged and replaced by "ERROR", which callers
	 * embed as "OK:id=ERROR".
	 */
	private String toParam(Object o)
	{
		try
		{
			StringRepresentation r = new StringRepresentation(o);
			return r.toParam();
		} catch (Exception e)
		{
			log.error("Error when getting string representation", e);
		}
		return "ERROR";
	}

	/**
	 * Rights are checked against the factory that the input itself reports.
	 */
	private static boolean canAnswer(WorkflowInput workflowInput)
	{
		return AccessRightsHelper.canAnswer(workflowInput, workflowInput.getFactory());
	}
}
