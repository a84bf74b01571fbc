/*
 * Backs actions on workflow tokens. It checks whether a token id has a workflow input, storing the
 * found input through the abstract setter. Listener methods delete or cancel the token given as
 * first listener parameter through the visitor's factory. Two predicates on the component's token
 * state decide whether cancel or delete applies.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.client.VSOFactoryWebClient;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;

import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowExecutionAction extends WebObjectComponent {

	private static Logger log = LoggerFactory.getLogger(WorkflowExecutionAction.class);	


	public abstract boolean isWorkflowInput() ;

	public abstract void setWorkflowInput(boolean helper) ;

	public abstract WorkflowInput getWorkflowInputObject() ;

	public abstract void setWorkflowInputObject(WorkflowInput workflowInput) ;
	
	/**
	 * Lookup failures of all three kinds are logged at debug and give false; only a found input is
	 * stored, so call this before reading getWorkflowInputObject.
	 */
	public boolean isWorkflowInput(String object) {
		boolean isWorkflowInput = false;
		WorkflowInput workflowInput = null;
		try {
			workflowInput = getFactory().getWorkflowInputForWorkflowTokenId(object);
		} catch (RemoteException e) {
			log.debug("Error when trying to get the factory", e);		
		} catch (DunesServerException e) {
			log.debug("Error when trying to get the factory", e);
		} catch (FactoryException e) {
			log.debug("Error when trying to get the factory", e);
		} 
		if (workflowInput != null) {
			setWorkflowInputObject(workflowInput);
			isWorkflowInput = true;
		}		
	return isWorkflowInput;
	}


  public void deleteWorkflowToken(IRequestCycle cycle_) {
      try {
          // Parameter 0 must be a WorkflowToken; any exception here, including a missing or
          // wrongly typed parameter, is only logged at debug, so the request goes on without an
          // error.
          Object[] parameters = cycle_.getListenerParameters();
          WorkflowToken item = (WorkflowToken) parameters[0];
          VSOFactoryWebClient factory = (VSOFactoryWebClient)WebVisitor.getWebVisitor(cycle_).getFactory();
          factory.deleteWorkflowToken(item);
      } catch (Exception e) {
          log.debug("Error while deleting the workflowToken", e);
      }
  }

  public void cancelActiveWorkflowToken(IRequestCycle cycle_) {
      try {
          // Same contract as the delete listener; the cancel is made with the factory's own user
          // token.
          Object[] parameters = cycle_.getListenerParameters();
          WorkflowToken item = (WorkflowToken) parameters[0];
          VSOFactoryWebClient factory = (VSOFactoryWebClient)WebVisitor.getWebVisitor(cycle_).getFactory();
          factory.cancelWorkflow(item, factory.getUserToken());
      } catch (Exception e) {
          log.debug("Error while canceling the workflowToken", e);
      }
  }

  /**
   * True when the token is waiting or its global state is "running".
   */
  public boolean isCancellable() {
    WorkflowToken w = (WorkflowToken)getObject();
    if (w.isWaiting() || w.getGlobalState().equals("running") || w.getGlobalState().equals("running")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Only the "canceled", "failed" and "completed" global states allow deletion.
   */
  public boolean isDeletable() {
    WorkflowToken w = (WorkflowToken)getObject();
    if (w.getGlobalState().equals("canceled") || w.getGlobalState().equals("failed") || w.getGlobalState().equals("completed")) {
      return true;
    } else {
      return false;
    }
  }
}
