/*
 * Lists the log events that belong to one workflow token and turns their fields into display
 * strings. getLogs fetches every event whose originator is the token's root workflow. It then
 * keeps only those whose originator URI id equals the token id, using isEventForWorkflowToken. The
 * date, URI and severity helpers hold no state and each converts a single event field.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.client.LogQuery;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.TimeHelper;
import ch.dunes.util.URI;
import ch.dunes.vso.web.FactoryException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowExecutionLog extends WebObjectComponent
{
	private static Logger log = LoggerFactory.getLogger(WorkflowExecutionLog.class);
	/**
	 * Abstract property for the page framework to fill, holding the event currently being
	 * rendered.
	 */
	public abstract LogEvent getLog();
	public abstract void setLog(LogEvent log);
	
	
    /**
     * 
     * @return the log events of the root workflow that belong to this workflow token
     */
    public Collection getLogs()
    {
    	Vector logElements = new Vector();
    	Collection logs = null;

		WorkflowToken wt = (WorkflowToken)this.getObject();		
    	
        try
        {
        	// The query asks for all events of the root workflow, and the loop below narrows them
        	// to this token.
        	Workflow workflow = wt.getRootWorkflow();
        	LogQuery query = new LogQuery();
        	query.setOriginatorId(workflow.getId());
			logs = getFactory().getLogFactory().fetchLogEvents(query).getLogEvents();
			
			
			for (Iterator iter = logs.iterator(); iter.hasNext();)
			{
				LogEvent event = (LogEvent) iter.next();
				if (isEventForWorkflowToken(event, wt))
				{
					logElements.add(event);
				}
			}				
			        	
        }
        catch (RemoteException e) {log.debug("Error when trying to get the factory", e);}
        catch (DunesServerException e) {log.debug("Error when trying to get the factory", e);}
        catch (FactoryException e) {log.debug("Error when trying to get the factory", e);}
        
        // Remote, server and factory failures are only logged at debug level, so after them the
        // caller still receives a collection rather than an exception.
        return logElements;        
    }

        
    public boolean isEventForWorkflowToken(LogEvent event, WorkflowToken wt)
    {
    	try
    	{
    		// An originator URI that fails to parse, or any other exception here, is logged and
    		// counts as no match.
    		URI otherUri = new URI(event.getOriginatorUri());
    		if (otherUri.getId().equals(wt.getId()))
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
