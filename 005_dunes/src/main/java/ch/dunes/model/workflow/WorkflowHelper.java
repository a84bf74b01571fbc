package ch.dunes.model.workflow;

import java.rmi.RemoteException;

import ch.dunes.model.task.Task;
import ch.dunes.util.DunesServerException;

/**
 * Helpers on workflows.
 */
public final class WorkflowHelper {

    private WorkflowHelper() {
    }

    /**
     * A workflow can be removed when none of its runs is still going and none of its scheduled
     * tasks is still to run.
     */
    public static boolean canRemoveWorkflow(Workflow workflow) throws RemoteException, DunesServerException {
        // Runs are checked before tasks, so the tasks are not fetched once an unfinished run is
        // found. Without a factory or id both lists are empty and the result is true.
        for (WorkflowToken token : workflow.getWorkflowTokens()) {
            if (!token.isFinishedState()) {
                return false;
            }
        }
        for (Task task : workflow.getTasks()) {
            if (!task.isFinishedState()) {
                return false;
            }
        }
        return true;
    }
}
