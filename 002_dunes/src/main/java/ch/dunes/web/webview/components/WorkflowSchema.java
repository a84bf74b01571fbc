/*
 * Produces the image source URL of a workflow's schema by passing the bound Workflow's id as the
 * single parameter to the injected schema service.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.workflow.Workflow;

import org.apache.tapestry.engine.IEngineService;

public abstract class WorkflowSchema extends WebObjectComponent {
    public abstract IEngineService getWorkflowSchemaService();
    
    public String getSchemaSrc() {
        Object objs[] = new Object[1];
        Workflow workflow = (Workflow) this.getObject();
        objs[0] = workflow.getId();
        // The false argument asks for a non-POST link, and the id array becomes the service's
        // parameters.
        return this.getWorkflowSchemaService().getLink(false, objs).getURL();
    }
}
