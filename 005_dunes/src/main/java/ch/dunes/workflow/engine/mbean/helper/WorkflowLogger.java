package ch.dunes.workflow.engine.mbean.helper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.workflow.WorkflowToken;

import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

/**
 * Writes the actions done on a run (failed, canceled...) to the server event log, on behalf of a
 * user. The severity follows the state of the run: error when failed, warning when canceled.
 */
public class WorkflowLogger {

    private static final Logger log = LoggerFactory.getLogger(WorkflowLogger.class);

    private final WorkflowToken token;
    private final String userName;

    public WorkflowLogger(WorkflowToken token, String userName) {
        this.token = token;
        this.userName = userName;
    }

    public void logWorkflowAction(String shortDescription, String longDescription) {
        // Severity is 2 for a failed run, 1 for a canceled one, and 0 otherwise.
        int severity = 0;
        if (WorkflowToken.STATE_FAILED.equals(token.getGlobalState())) {
            severity = 2;
        } else if (WorkflowToken.STATE_CANCELED.equals(token.getGlobalState())) {
            severity = 1;
        }
        String tokenUri;
        try {
            tokenUri = URIGenerator.toUri(token).toString();
        } catch (Exception e) {
            // Falls back to the run id when no URI can be built.
            tokenUri = token.getId();
        }
        // A logging failure only produces a warning, so the action being logged never fails
        // because of it.
        try {
            ILoggingService loggingService = Bootstrap.getBean(ILoggingService.class);
            // Without a long description, the short one is used for both.
            loggingService.insertLogEvent(severity, shortDescription,
                    longDescription != null ? longDescription : shortDescription, tokenUri, userName, token.getId());
        } catch (RuntimeException e) {
            log.warn("Unable to log '" + shortDescription + "' for run '" + token.getId() + "' : " + e.getMessage());
        }
    }
}
