package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A loop running a workflow once for each element of the bound arrays.
 */
public class WorkflowItemForeach extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private ReferenceElement iterationElement;

    @Override
    public String getItemType() {
        return "foreach";
    }

    /**
     * The workflow run for each iteration.
     */
    public ReferenceElement getIterationElement() {
        return iterationElement;
    }

    public void setIterationElement(ReferenceElement iterationElement) {
        this.iterationElement = iterationElement;
    }

    /**
     * After an iteration the loop item runs again for the next element.
     */
    @Override
    public String getItemNameFor(TransitionType type) {
        if (type == TransitionType.iterate) {
            // Iterate always leads back to the loop itself, so any iterate-name attribute is
            // ignored.
            return getName();
        }
        return super.getItemNameFor(type);
    }

    @Override
    protected void readXml(Element element) {
        // The base readXml reads nothing, so no super call is needed.
        iterationElement = readReference(element);
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        writeReference(doc, element, iterationElement);
    }
}
