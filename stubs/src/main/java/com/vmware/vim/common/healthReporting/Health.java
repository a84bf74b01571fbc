// Stand-in for the infrastructure common helpers: the health reported by a service.
package com.vmware.vim.common.healthReporting;

/**
 * A health status and a message saying why.
 */
public class Health {

    /**
     * Health levels.
     */
    public enum Status {
        GREEN, YELLOW, RED, UNKNOWN
    }

    private final Status _status;
    private final String _message;

    public Health(Status status, String message) {
        _status = status;
        _message = message;
    }

    public Status getStatus() {
        return _status;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return _status + (_message == null ? "" : ": " + _message);
    }
}
