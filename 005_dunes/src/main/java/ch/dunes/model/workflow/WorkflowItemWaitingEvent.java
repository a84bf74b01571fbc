package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Waits for a plug-in trigger; the watcher binding names the input holding the trigger.
 */
public class WorkflowItemWaitingEvent extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private BindingElement watcherBindingElement;

    @Override
    public String getItemType() {
        return "waiting-event";
    }

    public BindingElement getWatcherBindingElement() {
        return watcherBindingElement;
    }

    public void setWatcherBindingElement(BindingElement watcherBindingElement) {
        this.watcherBindingElement = watcherBindingElement;
    }

    @Override
    protected void readXml(Element element) {
        // Reads the trigger-binding child; writeXml writes the same tag, so the two must stay in
        // step.
        watcherBindingElement = readBinding(element, "trigger-binding");
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        // An item without a binding writes no trigger-binding child, and reading that back gives
        // whatever readBinding returns when none is found.
        if (watcherBindingElement != null) {
            element.appendChild(watcherBindingElement.toXml(doc, "trigger-binding"));
        }
    }
}
