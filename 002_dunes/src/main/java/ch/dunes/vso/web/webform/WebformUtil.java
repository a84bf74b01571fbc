/*
 * Looks up workflows, tasks, workflow inputs and workflow tokens by id through the user factory of
 * the web visitor bound to a Tapestry request cycle, and tells whether a workflow's presentation
 * carries the autostart qualifier. Each lookup logs remote, server and factory failures as
 * warnings and returns null instead of throwing, so callers must check for null. The autostart
 * checks build on one another: an id is resolved to a workflow, the workflow to its presentation,
 * and the presentation's qualifiers are scanned.
 */
package ch.dunes.vso.web.webform;

import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQAutostart;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.RequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebformUtil {

    private static final Logger log = LoggerFactory.getLogger(WebformUtil.class);

	/**
	 * Returns null both when the factory finds nothing and when any of the three caught exceptions
	 * occurs; only the exception message is logged, not the stack trace.
	 */
	public static Workflow getWorkflow(String workflowId, IRequestCycle cycle){
		Workflow workflow = null;
		try {
			workflow = WebVisitor.getWebVisitor(cycle)
					.getUserFactory().getWorkflowForId(workflowId);
		} catch (RemoteException e) {
            log.warn("Error : "+e.getMessage());
		} catch (DunesServerException e) {
            log.warn("Error : "+e.getMessage());
		} catch (FactoryException e) {
            log.warn("Error : "+e.getMessage());
		}
		return workflow;
	}
	
	
	public static Task getTask(String taskId, IRequestCycle cycle){
		Task task = null;
		try {
			task = WebVisitor.getWebVisitor(cycle)
					.getUserFactory().getTaskForId(taskId);
		} catch (RemoteException e) {
            log.warn("Error : "+e.getMessage());
		} catch (DunesServerException e) {
            log.warn("Error : "+e.getMessage());
		} catch (FactoryException e) {
            log.warn("Error : "+e.getMessage());
		}
		return task;
	}

	public static WorkflowInput getWorkflowInput(String workflowTokenId,
			IRequestCycle cycle) {
		WorkflowInput input = null;
		try {
			input = WebVisitor.getWebVisitor(cycle)
					.getUserFactory().getWorkflowInputForWorkflowTokenId(workflowTokenId);
		} catch (RemoteException e) {
            log.warn("Error : "+e.getMessage());
		} catch (DunesServerException e) {
            log.warn("Error : "+e.getMessage());
		} catch (FactoryException e) {
            log.warn("Error : "+e.getMessage());
		}
		return input;
	}
	
	public static WorkflowToken getWorkflowToken(String workflowTokenId, IRequestCycle cycle){
		WorkflowToken wt = null;
		try {
			wt = WebVisitor.getWebVisitor(cycle)
					.getUserFactory().getWorkflowTokenForId(workflowTokenId);
		} catch (RemoteException e) {
            log.warn("Error : "+e.getMessage());
		} catch (DunesServerException e) {
            log.warn("Error : "+e.getMessage());
		} catch (FactoryException e) {
            log.warn("Error : "+e.getMessage());
		}
		return wt;
	}
	
	public static boolean isWorkflowInAutoStartMode(Workflow workflow){
		
		workflow.getWorkflowItems();
		
		return isWorkflowInAutoStartMode(workflow.getPresentation());
	}
	
	/**
	 * A null presentation, or one whose qualifier array is empty, yields false; the first
	 * qualifier whose type is a TQAutostart yields true.
	 */
	public static boolean isWorkflowInAutoStartMode(ParameterPresentation parameterPresentation){
		if (parameterPresentation == null) {
			return false;
		}
		
		TypeQualifierValue[] qualifiers = parameterPresentation.getTypeQualifierValuesAsArray();
		
		for (TypeQualifierValue qual : qualifiers) {
			if (qual.getTypeQualifier() instanceof TQAutostart) {
				return true;
			}
		}
		return false;
	}
		
	public static boolean isWorkflowInAutoStartMode(String workflowId,RequestCycle cycle){
		
		try {
			// A failed lookup leaves the workflow null, so the Workflow overload throws a
			// NullPointerException on its first call; the catch below turns that into false with a
			// warning.
			return isWorkflowInAutoStartMode(getWorkflow(workflowId, cycle));
		} catch (Exception e) {
            log.warn("Unabled to get autostart mode for workflow id: "+workflowId);
			return false;
		}
		
	}
		
}
