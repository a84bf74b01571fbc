package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A call of another workflow (nested workflow run in the same token).
 */
public class WorkflowItemLink extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private String linkedWorkflowId;

    @Override
    public String getItemType() {
        return "link";
    }

    public String getLinkedWorkflowId() {
        return linkedWorkflowId;
    }

    public void setLinkedWorkflowId(String linkedWorkflowId) {
        this.linkedWorkflowId = linkedWorkflowId;
    }

    /**
     * The called workflow, read through the factory of the calling workflow; null when it cannot
     * be read.
     */
    public Workflow getLinkedWorkflow() {
        // Null when there is no id, no owning workflow, or no factory.
        if (linkedWorkflowId == null || getWorkflow() == null || getWorkflow().getVSOFactory() == null) {
            return null;
        }
        try {
            return getWorkflow().getVSOFactory().getWorkflowForId(linkedWorkflowId);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void readXml(Element element) {
        linkedWorkflowId = attr(element, "linked-workflow-id");
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        setAttr(element, "linked-workflow-id", linkedWorkflowId);
    }
}
