package ch.dunes.model.debugger;

import java.util.Collection;

import ch.dunes.model.workflow.WorkflowTokenAttribute;

/**
 * The control of one debugged run: where it stopped, and the user's commands.
 */
public interface DebugControl {

    /**
     * This is where the run is stopped now.
     */
    DebugLocation getDebugLocation();

    /** Goes on until the next breakpoint. */
    void resume();

    /** Stops at the next possible place. */
    void suspend();

    void stepInto();

    void stepOver();

    void stepReturn();

    /** Values to set on the run before it goes on. */
    void applyAttributes(Collection<WorkflowTokenAttribute> attributes);
}
