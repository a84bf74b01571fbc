package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A condition: its script returns a boolean; true follows the out item, false the alternative
 * out item.
 */
public class WorkflowItemCondition extends WorkflowItemRunnable {

    private static final long serialVersionUID = 1L;

    private String altOutName;

    @Override
    public String getItemType() {
        return "condition";
    }

    /**
     * The item followed when the condition is false.
     */
    public String getAltOutName() {
        return altOutName;
    }

    public void setAltOutName(String altOutName) {
        this.altOutName = altOutName;
    }

    @Override
    public String getItemNameFor(TransitionType type) {
        if (type == TransitionType.yes) {
            return getOutName();
        }
        if (type == TransitionType.no) {
            return altOutName;
        }
        return super.getItemNameFor(type);
    }

    @Override
    protected void readXml(Element element) {
        super.readXml(element);
        altOutName = attr(element, "alt-out-name");
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        super.writeXml(doc, element);
        setAttr(element, "alt-out-name", altOutName);
    }
}
