package ch.dunes.model.workflow;

import org.w3c.dom.Element;

/**
 * The end of a workflow schema: end mode 0 ends normally, 1 ends with the error held in the
 * exception binding.
 */
public class WorkflowItemEnd extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private int endMode;

    @Override
    public String getItemType() {
        return "end";
    }

    public int getEndMode() {
        return endMode;
    }

    public void setEndMode(int endMode) {
        this.endMode = endMode;
    }

    @Override
    public WorkflowItem findItemFor(TransitionType type) {
        // An end item has no successor for any transition, even when an out-name is set.
        return null;
    }

    @Override
    protected void readXml(Element element) {
        String mode = attr(element, "end-mode");
        // A missing end-mode gives 0. A non-numeric value throws NumberFormatException out of
        // fromXml.
        endMode = mode != null ? Integer.parseInt(mode) : 0;
    }

    @Override
    protected void writeXml(org.w3c.dom.Document doc, Element element) {
        element.setAttribute("end-mode", Integer.toString(endMode));
    }
}
