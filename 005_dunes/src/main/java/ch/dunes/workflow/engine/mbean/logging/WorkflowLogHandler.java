package ch.dunes.workflow.engine.mbean.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.o11n.service.logging.ILoggingService;

/**
 * Writes the events of workflow runs to the server event log.
 */
public class WorkflowLogHandler {

    private static final Logger log = LoggerFactory.getLogger(WorkflowLogHandler.class);

    private ILoggingService loggingService;

    private IWorkflowEventLogService eventLogService;

    public WorkflowLogHandler() {
        super();
    }

    public WorkflowLogHandler(ILoggingService loggingService) {
        this.loggingService = loggingService;
    }

    public void setLoggingService(ILoggingService loggingService) {
        this.loggingService = loggingService;
    }

    /**
     * An outside event log that also receives the events (optional).
     */
    public void setEventLogService(IWorkflowEventLogService eventLogService) {
        this.eventLogService = eventLogService;
    }

    /**
     * Writes one event of the run; a failure to write is only logged.
     */
    public void postLogMessage(WorkflowEngineLogAction action, String tokenId, WorkflowLogMessage message) {
        // Each description falls back one step. The short one falls back to the action default,
        // and the long one to the short one. For example, WorkflowExecutionFinished with neither
        // set writes "Workflow is completed" as both. The action and the message must not be null.
        String shortDescription = message.getShortDescription() != null ? message.getShortDescription()
                : action.getDefaultDescription();
        String longDescription = message.getLongDescription() != null ? message.getLongDescription() : shortDescription;
        // The outside log gets only the long description. It is tried first, and its failures are
        // caught, so it never keeps the event from the server log.
        if (eventLogService != null) {
            try {
                eventLogService.insertWorkflowExecutionEvent(action.getSeverity(), longDescription, tokenId,
                        message.getTenantId(), message.getUserName());
            } catch (RuntimeException e) {
                log.warn("Unable to send event '" + action + "' of run '" + tokenId + "' : " + e.getMessage());
            }
        }
        // Without a logging service the event goes to the slf4j log at info level, whatever its
        // severity.
        if (loggingService == null) {
            log.info("[" + tokenId + "] " + action + " : " + longDescription);
            return;
        }
        try {
            loggingService.insertLogEvent(action.getSeverity(), shortDescription, longDescription,
                    message.getTokenUri(), message.getUserName(), tokenId);
        } catch (RuntimeException e) {
            log.warn("Unable to write event '" + action + "' of run '" + tokenId + "' : " + e.getMessage());
        }
    }
}
