package ch.dunes.model.workflow;

/**
 * The way an item ended, which picks the next item of the workflow.
 */
public enum TransitionType {
    normal,
    exception,
    yes,
    no,
    end,
    iterate,
    failFromException,
    resumeFromException,
    exceptionInLoopInitializer;

    /**
     * True for the transitions that come from an error.
     */
    public boolean isErrorTransition() {
        // Only these three count as errors; resumeFromException and the other values do not.
        return this == exception || this == exceptionInLoopInitializer || this == failFromException;
    }
}
