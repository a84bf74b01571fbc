/*
 * Tags log output on the current thread with the running workflow's identity through log4j's MDC.
 * enter sets six keys from a token, updateUsername replaces one of them, and exit removes all six.
 * Because MDC values are per thread, exit should be called on the same thread that called enter.
 */
package ch.dunes.workflow.engine.mbean;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;

import org.apache.log4j.MDC;

public final class WorkflowExecutionContext {

    public static void enter(WorkflowToken token) {
        if (token != null) {
            // These defaults remain when reading from the token fails; values read before the
            // failure are kept, so a workflow id can appear alongside an empty name. A null token
            // sets no keys.
            String workflowId = "0";
            String workflowName = "";
            String username = "";

            // The token may have no current workflow; defaults are kept then
            try {
                Workflow currentWorkflow = token.getCurrentWorkflow();

                workflowId = currentWorkflow.getId();
                workflowName = currentWorkflow.getName();
                username = token.getRunningUserName();
            } catch (Throwable e) {
                IgnoredException.ignore(e);
            }

            // Workflow "wf1" and token "t9" give execution "wf1:t9", and user "bob" with name
            // "Deploy" gives full "bob:Deploy:wf1:t9".
            MDC.put("execution", String.format("%s:%s", workflowId, token.getId()));
            MDC.put("full", String.format("%s:%s:%s:%s", username, workflowName, workflowId, token.getId()));
            MDC.put("workflow", workflowId);
            MDC.put("workflowName", workflowName);
            MDC.put("username", username);
            MDC.put("token", token.getId());
        }
    }

    public static void updateUsername(String username) {
        MDC.put("username", username);
    }

    /**
     * Removes the same six keys that enter sets; keys set under any other name stay in place.
     */
    public static void exit() {
        MDC.remove("execution");
        MDC.remove("full");
        MDC.remove("workflow");
        MDC.remove("workflowName");
        MDC.remove("username");
        MDC.remove("token");
    }
}
