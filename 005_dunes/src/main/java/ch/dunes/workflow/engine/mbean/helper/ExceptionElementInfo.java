package ch.dunes.workflow.engine.mbean.helper;

import java.io.Serializable;

import ch.dunes.model.workflow.TransitionType;

/**
 * Where a run failed: the item, the transition it ended with and the error message.
 */
public class ExceptionElementInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String element;
    private final TransitionType transition;
    private final String exception;

    /**
     * Immutable. The error is kept as message text, so the object carries no Throwable when it is
     * serialized.
     */
    public ExceptionElementInfo(String element, TransitionType transition, String exception) {
        this.element = element;
        this.transition = transition;
        this.exception = exception;
    }

    public String getElement() {
        return element;
    }

    public TransitionType getTransition() {
        return transition;
    }

    public String getException() {
        return exception;
    }
}
