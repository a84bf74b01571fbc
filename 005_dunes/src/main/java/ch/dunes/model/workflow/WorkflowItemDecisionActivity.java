package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * A decision made by another element: a called workflow or an action whose result picks the yes
 * or the no item.
 */
public class WorkflowItemDecisionActivity extends WorkflowItemRunnable {

    private static final long serialVersionUID = 1L;

    private ReferenceElement referenceElement;

    @Override
    public String getItemType() {
        return "decision-activity";
    }

    public ReferenceElement getReferenceElement() {
        return referenceElement;
    }

    public void setReferenceElement(ReferenceElement referenceElement) {
        this.referenceElement = referenceElement;
    }

    /**
     * Reads the referenced workflow or action through the factory; null when there is no
     * reference.
     */
    public Object lookupReferenceElement(IVSOFactoryClient factory) throws Exception {
        // Without a reference the factory is not called. Exceptions from the lookup reach the
        // caller.
        return referenceElement != null ? referenceElement.getReferencedElement(factory) : null;
    }

    @Override
    protected void readXml(Element element) {
        // The super call reads the script and alt-out-name first, so a decision activity keeps
        // both its runnable parts and its reference.
        super.readXml(element);
        referenceElement = readReference(element);
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        super.writeXml(doc, element);
        // Written after the script and alt-out-name, mirroring readXml.
        writeReference(doc, element, referenceElement);
    }
}
