/*
 * Resumes unfinished workflows when the server raises its ready-to-start event. It queries all
 * workflow tokens whose global state is not completed, failed or canceled, then has this node
 * adopt each token and hands it to the resume processor. Errors from the query or from resuming
 * are logged, and startup carries on.
 */
package ch.dunes.workflow.engine.mbean;

import ch.dunes.model.util.PolicyConstants;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionIn;
import ch.dunes.query.QueryNot;

import com.vmware.o11n.service.cluster.INodeService;
import com.vmware.o11n.service.event.ServerReadyToStartEvent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;

public class BootWorkflowResumeListener implements ApplicationListener<ServerReadyToStartEvent> {

    private static final Logger log = LoggerFactory.getLogger("BootWorkflowResumeListener");

    @Autowired
    private WorkflowResumeProcessor workflowResumeProcessor;
    @Autowired
    private INodeService serverNodeInfo;

    @Override
    public void onApplicationEvent(ServerReadyToStartEvent event) {
        startAllActiveWorkflows();
    }

    private void startAllActiveWorkflows() {
        try {
            log.info("Starting all active workflows...");

            // The query lists the final states and negates them, so any other state, including
            // ones not named here, counts as active.
            QueryExpressionIn<String> in = new QueryExpressionIn<String>("globalState", Arrays.asList(
                    "completed",
                    "failed",
                    "canceled"));

            DunesQuery query = new DunesQuery(new QueryNot(in));

            // A null query result is treated the same as an empty one.
            DunesQueryResult qResult = workflowResumeProcessor.getFactory().findForQuery("WorkflowToken", query);
            List<WorkflowToken> workflowTokens = null;
            if (qResult != null) {
                workflowTokens = qResult.getElements();
            }

            if (workflowTokens == null || workflowTokens.isEmpty()) {
                log.info("No workflow to resume");
            } else {
                processWorkflowTokens(workflowTokens);
            }
        } catch (Exception ex) {
            // Any exception stops the remaining tokens from being processed, but it is only
            // logged; the "done" message that follows is written in every case.
            log.error("Unable to start all active workflows", ex);
        }
        log.info("Starting all active workflows done.");
    }

    private void processWorkflowTokens(List<WorkflowToken> workflowTokens) {
        if (PolicyConstants.isSafeMode()) {
            log.info("Server in safe-mode, workflows won't be resumed");
        }
        for (Iterator<WorkflowToken> iter = workflowTokens.iterator(); iter.hasNext();) {
            WorkflowToken token = iter.next();
            // Each token is first reassigned from its previous running instance to this node's
            // instance id, and only then resumed.
            workflowResumeProcessor.getFactory().adoptWorkflowToken(token.getId(), serverNodeInfo.getInstanceId(), token.getRunningInstanceId());
            workflowResumeProcessor.resumeWorkflow(token);
        }
    }
}
