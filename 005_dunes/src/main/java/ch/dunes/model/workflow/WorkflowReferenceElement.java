package ch.dunes.model.workflow;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * A reference to a workflow (a nested or called workflow).
 */
public class WorkflowReferenceElement extends ReferenceElement {

    private static final long serialVersionUID = 1L;

    public WorkflowReferenceElement(String workflowId) {
        super(workflowId);
    }

    @Override
    public String getReferencedType() {
        return "Workflow";
    }

    @Override
    public Object getReferencedElement(IVSOFactoryClient factory) throws Exception {
        // The stored id is looked up through the factory each time; nothing is cached here.
        return factory.getWorkflowForId(getReferencedId());
    }
}
