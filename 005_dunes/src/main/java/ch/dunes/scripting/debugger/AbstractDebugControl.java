package ch.dunes.scripting.debugger;

import java.util.Collection;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.debugger.DebugControl;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.workflow.WorkflowTokenAttribute;

/**
 * Stops a debugged run at a place until the user resumes or steps, then runs the stopped work.
 */
public abstract class AbstractDebugControl implements DebugControl {

    private static final Logger log = LoggerFactory.getLogger(AbstractDebugControl.class);

    /** How often a stopped run checks whether it may go on. */
    private static final long POLL_MS = 500;

    /**
     * The work held while the run is stopped.
     */
    public abstract static class DebuggerExectuionUnit {

        public abstract void executeUnit();

        public abstract Object getResult();
    }

    private final Object lock = new Object();
    /**
     * Random per control and put into every location it creates.
     */
    private final String id = UUID.randomUUID().toString();
    private volatile DebugLocation debugLocation;
    private volatile boolean suspendRequested;
    private Collection<WorkflowTokenAttribute> attributesToApply;

    public String getId() {
        return id;
    }

    @Override
    public DebugLocation getDebugLocation() {
        return debugLocation;
    }

    /**
     * Stops at the given place until the user lets the run go on, then runs the unit.
     */
    public void onEnter(String workflowTokenId, String workflowId, String elementName, DebuggerExectuionUnit unit) {
        // A new location for each stop. release acts only on the latest one.
        DebugLocation location = new DebugLocation(id, workflowTokenId, workflowId, elementName);
        location.setSuspended(true);
        debugLocation = location;
        // Stopping here answers any pending suspend request, so the request is cleared.
        suspendRequested = false;
        // The unit runs on this thread, and only after the wait has ended.
        waitWhileSuspended(location);
        unit.executeUnit();
    }

    /**
     * Blocks while the location is suspended; an interrupt ends the wait.
     */
    protected void waitWhileSuspended(DebugLocation location) {
        synchronized (lock) {
            while (location.getSuspended()) {
                try {
                    lock.wait(POLL_MS);
                } catch (InterruptedException e) {
                    log.debug("Interrupted while suspended in '" + location.getElementName() + "'");
                    Thread.currentThread().interrupt();
                    location.setSuspended(false);
                }
            }
        }
    }

    /**
     * At most one step flag is true, and resume clears all three. The flags are set before the
     * location is unsuspended, under the same lock the waiter holds.
     */
    private void release(boolean into, boolean over, boolean ret) {
        synchronized (lock) {
            DebugLocation location = debugLocation;
            // Before the first stop there is no location, and the call only wakes waiters.
            if (location != null) {
                location.setStepInto(into);
                location.setStepOver(over);
                location.setStepReturn(ret);
                location.setSuspended(false);
            }
            lock.notifyAll();
        }
    }

    @Override
    public void resume() {
        release(false, false, false);
    }

    @Override
    public void stepInto() {
        release(true, false, false);
    }

    @Override
    public void stepOver() {
        release(false, true, false);
    }

    @Override
    public void stepReturn() {
        release(false, false, true);
    }

    @Override
    public void suspend() {
        // Only sets a flag. The run stops where a caller checks isSuspendRequested.
        suspendRequested = true;
    }

    /**
     * True when the user asked to stop at the next possible place.
     */
    public boolean isSuspendRequested() {
        return suspendRequested;
    }

    @Override
    public synchronized void applyAttributes(Collection<WorkflowTokenAttribute> attributes) {
        this.attributesToApply = attributes;
    }

    /**
     * The values to set on the run, once: they are cleared when read.
     */
    public synchronized Collection<WorkflowTokenAttribute> getAttributesToApply() {
        // Read and cleared under one lock, so each set of attributes is handed out once and the
        // next call returns null.
        Collection<WorkflowTokenAttribute> result = attributesToApply;
        attributesToApply = null;
        return result;
    }
}
