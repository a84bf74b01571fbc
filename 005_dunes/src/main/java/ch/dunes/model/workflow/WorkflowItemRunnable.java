package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An item that runs a script (task, condition, switch, decision). A decision (condition or
 * decision activity) follows the out item when true (yes) and the alternative out item when
 * false (no).
 */
public abstract class WorkflowItemRunnable extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private String scriptContent;
    private String altOutName;

    public String getScriptContent() {
        return scriptContent;
    }

    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }

    /**
     * The item followed when the decision is false.
     */
    public String getAltOutName() {
        return altOutName;
    }

    public void setAltOutName(String altOutName) {
        this.altOutName = altOutName;
    }

    @Override
    public String getItemNameFor(TransitionType type) {
        // Explicit yes-name and no-name transitions win. Otherwise yes goes to the out name and no
        // to the alternative out name.
        if (type == TransitionType.yes && getTransitions().get(type) == null) {
            return getOutName();
        }
        if (type == TransitionType.no && getTransitions().get(type) == null) {
            return altOutName;
        }
        return super.getItemNameFor(type);
    }

    @Override
    protected void readXml(Element element) {
        Element script = child(element, "script");
        if (script != null) {
            scriptContent = script.getTextContent();
        }
        // Absent means null, so the no branch of a decision then has no successor.
        altOutName = attr(element, "alt-out-name");
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        // Written as CDATA so characters such as < and & in the script stay literal.
        // getTextContent reads the CDATA back unchanged.
        appendCData(doc, element, "script", scriptContent);
        setAttr(element, "alt-out-name", altOutName);
    }
}
