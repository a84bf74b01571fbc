/*
 * Lists the log events recorded with this workflow as their originator and turns their fields into
 * display strings. getLogs queries the log factory by the bound workflow's id and returns every
 * event it receives. isEventForWorkflow offers a separate originator check that compares URI ids.
 * The remaining helpers hold no state and each converts a single event field.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.client.LogQuery;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.TimeHelper;
import ch.dunes.util.URI;
import ch.dunes.vso.web.FactoryException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowLog extends WebObjectComponent
{
	private static Logger log = LoggerFactory.getLogger(WorkflowLog.class);
	public abstract LogEvent getLog();
	public abstract void setLog(LogEvent log);
	
	
    /**
     * 
     * @return the log events whose originator is this workflow
     */
    public Collection getLogs()
    {
    	Vector logElements = new Vector();
    	Collection logs = null;

    	// The bound object is cast to Workflow, so this component must be given a workflow.
    	Workflow workflow = (Workflow)this.getObject();		
    	
        try
        {
        	LogQuery query = new LogQuery();
        	query.setOriginatorId(workflow.getId());
			logs = getFactory().getLogFactory().fetchLogEvents(query).getLogEvents();
			
			
			// All fetched events are copied as they are, with no per-event filter.
			logElements.addAll(logs);
			        	
        }
        catch (RemoteException e) {log.debug("Error when trying to get the factory", e);}
        catch (DunesServerException e) {log.debug("Error when trying to get the factory", e);}
        catch (FactoryException e) {log.debug("Error when trying to get the factory", e);}
        
        // On a remote, server or factory failure, the error is only logged at debug level and an
        // empty collection is returned.
        return logElements;        
    }

        
    public boolean isEventForWorkflow(LogEvent event, Workflow workflow)
    {
    	try
    	{
    		// Any exception while parsing the originator URI is logged and treated as no match.
    		URI otherUri = new URI(event.getOriginatorUri());
    		if (otherUri.getId().equals(workflow.getId()))
    			return true;
			
    	}
		catch (Exception e)
		{
			log.debug("Error when trying to get originator Uri of the event", e);
			return false;
		}
	
		return false;
    }
    
    
    /**
     * 
     * @param date
     * @return
     */
    public String formatDate(Date date)
    {
    	return TimeHelper.formatDate(date);
    }


    /**
     * 
     * @param uri
     * @return
     */
    public String getUriDisplay(String uri)
    {
    	if (uri!=null)
    	{
    		try
    		{
    			URI theUri = new URI(uri);
    			// Shows the absolute hash code of the URI id as a short numeric label. A null or
    			// malformed URI yields an empty string.
    			return ""+Math.abs(theUri.getId().hashCode());
    		} 
    		catch (MalformedURIException e){ }
    	}
    	return "";
    }
	


    /**
     * 
     * @param severity
     * @return
     */
    public String getLogItemType(int severity)
    {
    	String text = "";
    	
    	// Severity 1 maps to Warning and 2 maps to Error. Every other value, such as 0 or 5, shows
    	// as Info.
    	switch(severity)
    	{
    		case 1: text = "Warning"; break;
    		case 2: text = "Error"; break;
    		default: text = "Info"; 
    	}
    	return text;
    }
	
}
