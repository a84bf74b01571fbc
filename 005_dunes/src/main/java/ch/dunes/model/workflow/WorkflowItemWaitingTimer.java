package ch.dunes.model.workflow;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Waits until a date; the timer binding names the input holding the date.
 */
public class WorkflowItemWaitingTimer extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private BindingElement timerDateBindingElement;

    @Override
    public String getItemType() {
        return "waiting-timer";
    }

    public BindingElement getTimerDateBindingElement() {
        return timerDateBindingElement;
    }

    public void setTimerDateBindingElement(BindingElement timerDateBindingElement) {
        this.timerDateBindingElement = timerDateBindingElement;
    }

    @Override
    protected void readXml(Element element) {
        // Reads the timer-binding child; writeXml writes the same tag, so the two must stay in
        // step.
        timerDateBindingElement = readBinding(element, "timer-binding");
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        // An item without a binding writes no timer-binding child, and reading that back gives
        // whatever readBinding returns when none is found.
        if (timerDateBindingElement != null) {
            element.appendChild(timerDateBindingElement.toXml(doc, "timer-binding"));
        }
    }
}
