package ch.dunes.model.workflow;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Starts several workflows at once and waits until all of them have ended.
 */
public class WorkflowItemSubElements extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private Collection<WorkflowItemSubElement> wfItemSubElements = new ArrayList<WorkflowItemSubElement>();

    @Override
    public String getItemType() {
        return "multiple";
    }

    public Collection<WorkflowItemSubElement> getWfItemSubElements() {
        return wfItemSubElements;
    }

    public void setWfItemSubElements(Collection<WorkflowItemSubElement> wfItemSubElements) {
        this.wfItemSubElements = wfItemSubElements != null ? wfItemSubElements : new ArrayList<WorkflowItemSubElement>();
    }

    @Override
    public void setWorkflow(Workflow workflow) {
        // Keeps the workflow of every sub element equal to that of the multiple item.
        super.setWorkflow(workflow);
        for (WorkflowItemSubElement subElement : wfItemSubElements) {
            subElement.setWorkflow(workflow);
        }
    }

    @Override
    protected void readXml(Element element) {
        // Replaces the list rather than appending, so reading again does not duplicate sub
        // elements.
        wfItemSubElements = new ArrayList<WorkflowItemSubElement>();
        for (Element child : children(element)) {
            if ("sub-element".equals(child.getTagName())) {
                WorkflowItemSubElement subElement = new WorkflowItemSubElement();
                subElement.fromXml(child);
                // getWorkflow may still be null while reading; setWorkflow later passes the real
                // one down.
                subElement.setWorkflow(getWorkflow());
                wfItemSubElements.add(subElement);
            }
        }
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        for (WorkflowItemSubElement subElement : wfItemSubElements) {
            Element child = subElement.toXml(doc);
            // toXml always creates a "workflow-item" element. The rename is needed so that readXml
            // finds the child under "sub-element".
            doc.renameNode(child, null, "sub-element");
            element.appendChild(child);
        }
    }
}
