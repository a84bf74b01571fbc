package ch.dunes.workflow.engine.mbean.runner;

import java.util.Collection;

import org.slf4j.Logger;

import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;

/**
 * Writes runs, items and attributes to a debug log.
 */
public final class WorkflowDisplayer {

    private WorkflowDisplayer() {
    }

    public static void displayItemNameStack(Logger log, WorkflowToken token) {
        // This check comes first so the stack text is never built when debug is off.
        if (!log.isDebugEnabled()) {
            return;
        }
        IdStack workflows = token.getExecutionStack();
        IdStack items = new IdStack(token.getItemNameStack());
        StringBuilder text = new StringBuilder("Run " + token.getId() + " stack :");
        // The workflow stack drives the loop. When the item stack is shorter, the missing levels
        // show "?"; when it is longer, the extra entries are not shown.
        for (int i = 0; i < workflows.getElementCount(); i++) {
            text.append("\n\t").append(workflows.getId(i)).append(" / ")
                    .append(i < items.getElementCount() ? items.getId(i) : "?");
        }
        log.debug(text.toString());
    }

    public static void displayWorkflowTokenAttributes(Logger log, Collection<WorkflowTokenAttribute> attributes) {
        // A null collection logs nothing. Entries in it must not be null.
        if (!log.isDebugEnabled() || attributes == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Attributes :");
        for (WorkflowTokenAttribute attribute : attributes) {
            text.append("\n\t").append(attribute.getName()).append(" [").append(attribute.getType()).append("] = ")
                    .append(attribute.getValue());
        }
        log.debug(text.toString());
    }

    public static void displayWorkflowItem(Logger log, WorkflowItemSubElements item) {
        if (!log.isDebugEnabled()) {
            return;
        }
        StringBuilder text = new StringBuilder("Multiple workflows item '" + item.getName() + "' :");
        for (WorkflowItemSubElement element : item.getWfItemSubElements()) {
            text.append("\n\t").append(element.getName()).append(" -> ").append(element.getLinkedWorkflowId());
            // Only remote elements print their server URI.
            if (element.isRemote()) {
                text.append(" on ").append(element.getServerUri());
            }
        }
        log.debug(text.toString());
    }
}
