package ch.dunes.scripting.event;

import java.io.Serializable;

/**
 * An event handed to a policy script or workflow; the source is the object the event is about
 * (a watched object, the policy itself). Once a handler has run, the event is consumed.
 */
public class PolicyEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The object the event is about; visible to scripts as event.source. */
    public transient Object source;

    /**
     * volatile, so a consumed flag set on the thread running a handler is seen by other threads.
     */
    private volatile boolean consumed;

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
