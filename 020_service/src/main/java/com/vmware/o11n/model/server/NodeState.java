package com.vmware.o11n.model.server;

/**
 * The states of a server node, each with the code stored in the cluster member table.
 */
public enum NodeState {

    /**
     * The codes are stored, so keep existing numbers and give a new state a new, unused code.
     */
    STARTING(0), RUNNING(1), STANDBY(2), STOPPING(3), STOPPED(4);

    private final int code;

    NodeState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The state of a stored code; null for an unknown code.
     */
    public static NodeState toNodeStateType(int code) {
        // Scans all states. Callers must handle null for a stored code that matches no state.
        for (NodeState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }
}
