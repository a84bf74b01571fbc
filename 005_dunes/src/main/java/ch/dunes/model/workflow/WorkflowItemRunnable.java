package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An item that runs a script (task, condition, switch, decision).
 */
public abstract class WorkflowItemRunnable extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private String scriptContent;

    public String getScriptContent() {
        return scriptContent;
    }

    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }

    @Override
    protected void readXml(Element element) {
        Element script = child(element, "script");
        if (script != null) {
            scriptContent = script.getTextContent();
        }
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        appendCData(doc, element, "script", scriptContent);
    }
}
