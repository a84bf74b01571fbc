/*
 * Runs a workflow step that waits for user input. On first arrival it stores a waiting
 * WorkflowInput record, holding the step's parameters, presentation and the token's attribute
 * stack, and registers a UserInteraction with the signal scheduler. When the token already has a
 * record, found by token id, the interaction is resumed instead of added. execute drives this
 * flow; the private helpers build the record and read the LDAP group and timeout date from the
 * inputs named by the item's binding elements.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowInputContent;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.workflow.engine.mbean.AttributesConverterHelper;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;
import ch.dunes.workflow.engine.mbean.helper.WorkflowTokenStackHelper;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;
import ch.dunes.workflow.signal.userinteraction.UserInteraction;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

public class WorkflowItemInputRunner extends
		AbstractWorkflowItemWaitingRunner<WorkflowItemInput> {

	public WorkflowItemInputRunner(IVSOFactory workflowFactory,
			IWorkflowSignalScheduler workflowSignalScheduler) {
		super(workflowFactory, workflowSignalScheduler);
	}

	@Override
	public ActivityResult execute(ActivityContext context,
			WorkflowToken token, WorkflowItemInput item,
			Collection<ExecutionWorkflowTokenAttribute> inputs,
			Collection<ExecutionWorkflowTokenAttribute> outputs) {
		// A failed lookup is only logged and handled like a missing record, so the step goes on to
		// create a new WorkflowInput.
		WorkflowInput workflowInput = null;
		try {
			workflowInput = getWorkflowFactory()
					.getWorkflowInputForWorkflowTokenId(token.getId());
		} catch (Exception ex) {
			log.warn("Unable to find WorkflowInput", ex);
		}

		ActivityResult result = new ActivityResult();

		// Chooses the scheduler call below: add on a first arrival, resume when a record already
		// existed for this token.
		boolean newlyCreated = false;
		if (workflowInput == null) {
			try {
				workflowInput = insertWorkflowInput(context, token, item,
						inputs);
				newlyCreated = true;
			} catch (RemoteException e) {
				log.debug("Unable to insert workflowInput", e);
				result.setException(e);
				result.setResultTransition(TransitionType.exception);
				return result;
			} catch (DunesServerException e) {
				log.debug("Unable to insert workflowInput", e);
				result.setException(e);
				result.setResultTransition(TransitionType.exception);
				return result;
			}
		}
		// This is null here only if insertNewWorkflowInput returned null.
		if (workflowInput != null) {

			// May be null when no timeout is bound or the bound value is not a Date; it is passed
			// to UserInteraction as is.
			Date timeoutDate = findTimeoutDateName(item, inputs, context.getFactory());
			UserInteraction userInteraction = new UserInteraction(
					token.getWorkflowId(), token.getId(),
					workflowInput.getId(), timeoutDate, workflowInput
							.getWorkItemFormattedAssignees());
			// Status is set before the scheduler call, so it stays "waiting" even when that call
			// fails and the transition becomes exception.
			result.setActivityStatus("waiting");
			try {
				if (newlyCreated) {
					workflowSignalScheduler.addUserInteraction(context
							.getTenantId(), context.getPrincipal(),
							userInteraction);
				} else {
					workflowSignalScheduler.resumeUserInteraction(context
							.getTenantId(), context.getPrincipal(),
							userInteraction);
				}
				result.setResultTransition(TransitionType.normal);
			} catch (Exception ex) {
				log.warn("Unable to add UserInteraction to workflow signal scheduler (Reason : "
						+ ex.getMessage() + ")");
				log
						.debug(
								"Unable to add UserInteraction to workflow signal scheduler",
								ex);
				result.setException(ex);
				result.setResultTransition(TransitionType.exception);
			}

		} else {
			log
					.warn("Unable to add user interaction to signal scheduler (WorkflowInput is null)");
			result
					.setException(new RuntimeException(
							"Unable to add user interaction to signal scheduler (WorkflowInput is null)"));
			result.setResultTransition(TransitionType.exception);
		}
		return result;
	}

	/**
	 * Both objects are built with the literal "_none_", and the caller uses the WorkflowInput
	 * returned by insertNewWorkflowInput, not the local one. For example, token title "Deploy" and
	 * item display name "Approve" give the name "Deploy : Approve".
	 */
	private WorkflowInput insertWorkflowInput(ActivityContext context,
			WorkflowToken token, WorkflowItemInput item,
			Collection<ExecutionWorkflowTokenAttribute> inputs)
			throws RemoteException, DunesServerException {
		WorkflowInput workflowInput = null;
		workflowInput = new WorkflowInput("_none_");
		workflowInput.setName(token.getDisplayTitle() + " : "
				+ item.getDisplayName());
		workflowInput.setLdapGroupName(findLdapGroupName(item, inputs));
		workflowInput.setCreationDate(new Date());
		workflowInput.setState(WorkflowInput.STATE_WAITING);
		workflowInput.setDescription(item.getDescription());
		workflowInput.setWorkflowTokenId(token.getId());
		workflowInput.setWorkflowItemName(item.getName());

		WorkflowInputContent content = new WorkflowInputContent("_none_");
		// The parameters come from the item's out-binding, so the stored content lists the values
		// the input step binds out.
		Collection<ScriptModuleParameter> parameters = WorkflowTokenStackHelper
				.createScriptModuleParametersForBinding(item.getOutBinding());
		content.setParameters(parameters);
		content.setPresentation(item.getPresentation());
		content.setAttributes(token.getCurrentAttributeStack());
		// Called after all setters so the stored form includes the parameters, presentation and
		// attributes.
		content.storeXml();

		workflowInput = getWorkflowFactory().insertNewWorkflowInput(
				workflowInput, content);
		return workflowInput;
	}

	/**
	 * Returns the value of the first input whose name equals the binding's local name. It returns
	 * null when there is no binding, no local name, the binding is explicitly not bound, or no
	 * input matches. For example, local name "group" with input "group"="admins" gives "admins".
	 */
	private String findLdapGroupName(WorkflowItemInput item,
			Collection<ExecutionWorkflowTokenAttribute> inputs) {
		String ldapGroupName;
		BindingElement ldapBe = item.getLdapGroupBindingElement();
		if (ldapBe != null) {
			String expName = ldapBe.getLocalName();
			if (expName != null && (!ldapBe.isExplicitlyNotBound())) {
				for (WorkflowTokenAttribute workflowTokenAttribute : inputs) {
					if (expName.equals(workflowTokenAttribute.getName())) {
						ldapGroupName = workflowTokenAttribute.getValue();
						return ldapGroupName;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Uses the same binding rules, finds the attribute through findAttribute, and converts its
	 * value with the given factory. A value that is not a Date, or a ConvertorException, is logged
	 * and gives null.
	 */
	private Date findTimeoutDateName(WorkflowItemInput item,
			Collection<ExecutionWorkflowTokenAttribute> inputs, IVSOFactoryClient factory) {
		Date timeoutDate = null;
		BindingElement ldapBe = item.getTimeoutDateBindingElement();
		if (ldapBe != null) {
			String expName = ldapBe.getLocalName();
			if (expName != null && (!ldapBe.isExplicitlyNotBound())) {
				WorkflowTokenAttribute attr = findAttribute(expName, inputs);
				if (null != attr) {
					try {
						Object convertedObj = AttributesConverterHelper.convertAttributeValueToObject(
								attr.getValue(), attr.getType(), factory);
						if (convertedObj != null) {
							if (convertedObj instanceof Date) {
								timeoutDate = (Date) convertedObj;
							} else {
								timeoutDate = null;
								log.warn("'timeout.date' is not a Date ("
										+ convertedObj.getClass().getName()
										+ ")");
							}
						}
					} catch (ConvertorException ex) {
						timeoutDate = null;
						log.warn("Unable to convert 'timeout.date'", ex);
					}
				}
			}
		}
		return timeoutDate;
	}

}
