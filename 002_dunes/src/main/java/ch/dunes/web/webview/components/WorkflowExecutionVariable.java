/*
 * Exposes the attribute stack of the workflow token bound to this component so a page can iterate
 * it.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;

import java.util.Collection;

public abstract class WorkflowExecutionVariable extends WebObjectComponent
{
	public abstract WorkflowTokenAttribute getWorkflowTokenAttribute();
	public abstract void setWorkflowTokenAttribute(WorkflowTokenAttribute p);
	
	
    /**
     * 
     * @return the current attribute stack of the workflow token
     */
    public Collection<WorkflowTokenAttribute> getWorkflowTokenAttributes()
    {
    		
		// The bound object is cast to WorkflowToken, so this component needs a token.
		WorkflowToken wt = (WorkflowToken)this.getObject();
		
		Collection<WorkflowTokenAttribute> params = wt.getCurrentAttributeStack();
		
		return params;
    }
    
    
    
}
