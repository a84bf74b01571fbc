/*
 * Produces the image source URL of a workflow token's schema by passing the bound WorkflowToken's
 * id as the single parameter to the injected token schema service.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.workflow.WorkflowToken;

import org.apache.tapestry.engine.IEngineService;

public abstract class WorkflowTokenSchema extends WebObjectComponent {
    public abstract IEngineService getWorkflowTokenSchemaService();
    
    public String getSchemaSrc() {
        Object objs[] = new Object[1];
        WorkflowToken workflowToken = (WorkflowToken) this.getObject();
        objs[0] = workflowToken.getId();
        
        // The false argument asks for a non-POST link; the bound object must be a WorkflowToken or
        // the cast fails.
        return this.getWorkflowTokenSchemaService().getLink(false, objs).getURL();
    }
}
