package ch.dunes.model.debugger;

import java.io.Serializable;

/**
 * How a run is debugged: whether debugging is on and whether nested workflows stop at their first item.
 */
public class DebugOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean debugEnabled;
    private boolean suspendOnNestedWorkflowsEnabled;

    /** No debugging. */
    public static final DebugOptions DEFAULT = new DebugOptions(false, false);

    /**
     * There are no setters, so both flags are fixed once built and the shared DEFAULT instance
     * cannot be changed by any caller.
     */
    public DebugOptions(boolean debugEnabled, boolean suspendOnNestedWorkflowsEnabled) {
        this.debugEnabled = debugEnabled;
        this.suspendOnNestedWorkflowsEnabled = suspendOnNestedWorkflowsEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isSuspendOnNestedWorkflowsEnabled() {
        return suspendOnNestedWorkflowsEnabled;
    }

}
