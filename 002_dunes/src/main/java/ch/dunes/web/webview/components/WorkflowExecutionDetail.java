package ch.dunes.web.webview.components;

import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowExecutionDetail extends WebObjectComponent
{
	private static Logger log = LoggerFactory.getLogger(WorkflowExecutionDetail.class);
	
	public abstract boolean isWorkflowInput();
	public abstract void setWorkflowInput(boolean b);	

	public abstract WorkflowInput getWorkflowInputObject();
	public abstract void setWorkflowInputObject(WorkflowInput b);
	

	/**
	 * Looks up the workflow input of the given workflow token and stores it when found.
	 * @param id the workflow token id
	 * @return true if a workflow input exists for the token
	 */
	public boolean isWorkflowInput(String id)
	{
		// Stays null when any of the three lookups fails. Each failure is only logged at debug
		// level, so a lookup error reads as "no input" rather than being thrown.
		WorkflowInput input = null;
		
		try
		{
			input = getFactory().getWorkflowInputForWorkflowTokenId(id);
		} 
		catch (RemoteException e) {log.debug("Error when trying to get the factory", e);}
		catch (DunesServerException e) {log.debug("Error when trying to get the factory", e);}
		catch (FactoryException e) {log.debug("Error when trying to get the factory", e);}
	
		if (input !=null)
		{
			// The input is stored before returning true, so callers that test this method can then
			// read it through getWorkflowInputObject.
			setWorkflowInputObject(input);
			return true;
		}
		else return false;
	}	
	
	/**
	 * 
	 * @param name
	 * @return the string value of the named token attribute, or "Not found"
	 */
	public String getParamByName(String name)
	{
		// Assumes the bound object is a WorkflowToken; any other type fails here with a
		// ClassCastException.
		WorkflowToken wt = (WorkflowToken)this.getObject();
		
		Collection col = wt.getCurrentAttributeStack();
		for (Iterator iter = col.iterator(); iter.hasNext();)
		{
			WorkflowTokenAttribute element = (WorkflowTokenAttribute) iter.next();
			// The first attribute with a matching name wins, and a null name matches nothing.
			if (element.getName().equals(name))
			{
				return element.getStringValue();
			}
		}	
		// Returned as a literal, so callers cannot tell a missing attribute from one whose string
		// value is "Not found".
		return "Not found";	
	}	
	

}
