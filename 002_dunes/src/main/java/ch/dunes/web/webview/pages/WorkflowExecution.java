/*
 * Page for a workflow token found through the finder, or for a workflow input that carries one.
 * During validation, the request parameters cancel=true and delete=true trigger a cancel or delete
 * through the visitor's factory client. The outcome is recorded in abstract page properties that
 * the template reads. The other methods let the template decide whether to show the cancel and
 * delete actions based on the token's state, list the log events that belong to this token, and
 * link back to the webview.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.VSOFactoryWebClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.components.WorkflowExecutionDetail;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This page is used for the workflow tokens/inputs provided by a webview.
 * 
 */
public abstract class WorkflowExecution extends FinderResultPage implements PageValidateListener {

    private static Logger log = LoggerFactory.getLogger(WorkflowExecutionDetail.class);

    public abstract boolean isWorkflowInput();

    public abstract void setWorkflowInput(boolean workflowInput);

    public abstract WorkflowInput getWorkflowInputObject();

    public abstract void setWorkflowInputObject(WorkflowInput workflowInput);

    public abstract boolean isDeleted();

    public abstract void setDeleted(boolean deleted);

    public abstract boolean isWorkflowInputCanceled();

    public abstract void setWorkflowInputCanceled(boolean workflowInput);

    public abstract LogEvent getLog();

    public abstract void setLog(LogEvent log);

    public abstract String getCanceled();

    public abstract void setCanceled(String canceled);

    @Override
    public void pageValidate(PageEvent event) {
        super.pageValidate(event);
        // Only the exact value "true" acts; other values are ignored.
        if (getParameter("cancel") != null) {
            String value = (String)getParameter("cancel");
            if (value.equals("true")) {                
                cancelActiveWorkflowToken(getRequestCycle());
                try {
                	// Pauses the request thread for 250 ms after the cancel call, before
                	// validation continues; an interruption is only logged.
                	Thread.sleep(250L);
				} catch (InterruptedException e) {
					log.debug("Error : " + e);
				}
            }
        }
        // Checked independently of cancel, so a request that carries both runs the cancel first
        // and then the delete.
        if (getParameter("delete") != null) {
            String value = (String)getParameter("delete");
            if (value.equals("true")) {                
                deleteWorkflowToken(getRequestCycle());
            }
        }
        
    }

    public boolean isWorkflowInput(String id) {
    	
    	// Any factory failure is logged at debug level and returns false, the same result as when
    	// no input exists for the id.
    	WorkflowInput input = null;
    	
    	try {
			input = getFactory().getWorkflowInputForWorkflowTokenId(id);
		} catch (RemoteException e) {
			log.debug("Error when trying to get the factory", e);			
		} catch (DunesServerException e) {
			log.debug("Error when trying to get the factory", e);			
		} catch (FactoryException e) {
			log.debug("Error when trying to get the factory", e);
		}
    	
        if (input != null) {
            setWorkflowInputObject(input);
            return true;
        }
        return false;
    }
    

    public void deleteWorkflowToken(IRequestCycle cycle) {
        try {
            // Any failure, including the page object not being a WorkflowToken, is caught, so the
            // deleted flag stays false.
            VSOFactoryWebClient factory = (VSOFactoryWebClient)WebVisitor.getWebVisitor(cycle).getFactory();
            factory.deleteWorkflowToken((WorkflowToken)getObject());
            setDeleted(true);
        } catch (Exception e) {
            log.debug("Error while deleting the workflowToken", e);
        }        
    }
    
    public void cancelActiveWorkflowToken(IRequestCycle cycle) {
        try {
            VSOFactoryWebClient factory = (VSOFactoryWebClient)WebVisitor.getWebVisitor(cycle).getFactory();
            // getWorkflowToken accepts either a token or an input; its IllegalArgumentException is
            // caught below, leaving the canceled flag false.
            factory.cancelWorkflow(getWorkflowToken(), factory.getUserToken());
            setWorkflowInputCanceled(true);
        } catch (Exception e) {
            log.debug("Error while canceling the workflowToken", e);
        }        
    }

    /**
     * Resolves the token from whichever object the finder supplied, either the token itself or the
     * token held by a workflow input.
     */
    private WorkflowToken getWorkflowToken() {
		Object webObject = getObject();
		if (webObject instanceof WorkflowToken) {
			return (WorkflowToken) webObject;
		} else if (webObject instanceof WorkflowInput) {
			return ((WorkflowInput) webObject).getWorkflowToken();
		}
		throw new IllegalArgumentException("Can not find the workflow token");
	}

	public boolean isCancellable() {
    	// Requires the page object to be a WorkflowToken; any other object makes the cast throw.
    	WorkflowToken w = (WorkflowToken)getObject();
        if (w.isWaiting() || w.getGlobalState().equals("running") || w.getGlobalState().equals("running")) {
        	return true;
        }
        return false;
    }
    
    public boolean isDeletable() {
    	WorkflowToken w = (WorkflowToken)getObject();
        // Deletion is offered only for the terminal states canceled, failed and completed.
        if (w.getGlobalState().equals("canceled") || w.getGlobalState().equals("failed") || w.getGlobalState().equals("completed")) {
            return true;
        }
        return false;
    }

    public Collection getLogs() {
    	
    	// Returned even when the fetch fails, so the template receives an empty collection rather
    	// than null.
    	Vector logElements = new Vector<LogEvent>();
    	Collection logs = null;
    	LogEvent event;
        WorkflowToken wt = (WorkflowToken)this.getObject();
		
        try {
        	
        	Workflow workflow = wt.getCurrentWorkflow();
        	LogQuery query = new LogQuery();
        	// The query filters by workflow id, so it can return events from every token of that
        	// workflow; the loop below keeps only the events for this token.
        	query.setOriginatorId(workflow.getId());        	
			logs = getFactory().getLogFactory().fetchLogEvents(query).getLogEvents();
		
       
	        Iterator iter=logs.iterator();
	        while (iter.hasNext()) {
	            event = (LogEvent) iter.next();
	            if (isEventForWorkflowToken(event, wt)) {
	            	logElements.add(event);
	            }
	        }
        } catch (RemoteException e) {
			log.debug("Error when trying to get the factory", e);
		} catch (DunesServerException e) {
			log.debug("Error when trying to get the factory", e);
		} catch (FactoryException e) {
			log.debug("Error when trying to get the factory", e);
		}
        
		return logElements;
    }

	/**
	 * Returns true if the log event is for that workflowToken
	 * 
	 * @param event
	 * @param wt
	 * @return
	 */
	public boolean isEventForWorkflowToken(LogEvent event, WorkflowToken wt) {
		
		try {
		
			// Matches the id part of the event's originator URI against the token id; a parse
			// failure or a null id makes the event count as not matching.
			URI otherUri = new URI(event.getOriginatorUri());
			if (!otherUri.getId().equals(wt.getId())) {
				return false;
			} else {			
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	

	/**
	 * Returns the Url to go back to Webview.
	 * @return
	 */
	public String getReturnUrl() {
		return getAbsoluteUrl("~/default.html");
	}
}
