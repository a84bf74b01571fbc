package ch.dunes.workflow.engine.mbean.helper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes the workflow handlers of runs that no longer need one (for example a run whose user
 * interaction is obsolete).
 */
public class WorkflowHandlerCleaner {

    private static final Logger log = LoggerFactory.getLogger(WorkflowHandlerCleaner.class);

    private WorkflowsHolder workflowsHolder;

    public void setWorkflowsHolder(WorkflowsHolder workflowsHolder) {
        this.workflowsHolder = workflowsHolder;
    }

    /**
     * Removes the handler of the run, interrupting its thread when asked; does nothing before the
     * holder is set.
     */
    public void removeHandler(String workflowTokenId, boolean interrupt) {
        // The holder is set later through the setter. Until then, removal requests are dropped and
        // only logged at debug level.
        if (workflowsHolder == null) {
            log.debug("No workflows holder yet, handler of '" + workflowTokenId + "' kept");
            return;
        }
        workflowsHolder.removeWorkflowHandler(workflowTokenId, interrupt);
    }
}
