package ch.dunes.scripting.debugger;

import java.util.HashMap;
import java.util.Map;

/**
 * The debug control of a workflow run: besides stopping at items, it records which workflow
 * executions (nested ones included) must stop at their next item.
 */
public class ActivityDebugControl extends AbstractDebugControl {

    /**
     * Keyed by workflow execution id. True means that execution stops at its next item.
     */
    private final Map<String, Boolean> suspendOnExecution = new HashMap<String, Boolean>();

    public synchronized void addSuspendOnExecution(String workflowExecutionId, boolean suspend) {
        suspendOnExecution.put(workflowExecutionId, Boolean.valueOf(suspend));
    }

    public synchronized void removeSuspendOnExecution(String workflowExecutionId) {
        suspendOnExecution.remove(workflowExecutionId);
    }

    /**
     * True when the execution must stop at its next item (or a suspend was requested).
     */
    public synchronized boolean getSuspendOnExecution(String workflowExecutionId) {
        Boolean suspend = suspendOnExecution.get(workflowExecutionId);
        // A pending suspend request stops every execution, even one with no entry or with false.
        return isSuspendRequested() || (suspend != null && suspend.booleanValue());
    }

    public synchronized void clearSuspendOnExecution() {
        suspendOnExecution.clear();
    }
}
