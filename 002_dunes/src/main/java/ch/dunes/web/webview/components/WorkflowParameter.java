/*
 * Tapestry component base that reads the workflow bound to the component and exposes its input and
 * output parameter collections for the template; subclasses supply the currently selected
 * parameter through the abstract getter and setter pair.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;

import java.util.Collection;

public abstract class WorkflowParameter extends WebObjectComponent {
    public abstract ScriptModuleParameter getWorkflowParameter();
    public abstract void setWorkflowParameter(ScriptModuleParameter workflowParameter);
    
    /**
     * The bound object must be a Workflow, otherwise the cast throws ClassCastException; the
     * collection is returned as the workflow gives it.
     */
    public Collection<ScriptModuleParameter> getWorkflowParameters() {
        
        Workflow workflow = (Workflow) getObject();
        Collection<ScriptModuleParameter> params = workflow.getParameters();
        
        
        
        return params;
    }
    
    public Collection<ScriptModuleParameter> getWorkflowOutputParameters() {
        
        Workflow workflow = (Workflow) getObject();
        Collection<ScriptModuleParameter> params = workflow.getOutParameters();
        
        
        
        return params;
    }
}
