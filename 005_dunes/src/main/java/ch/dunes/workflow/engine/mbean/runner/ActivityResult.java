/*
 * Carries the outcome of running one workflow item: the transition to follow next, any exception
 * raised, a status string and the output attributes. A newly built result means success: normal
 * transition, status "completed", no exception and an empty attribute list. Runners change only
 * what differs, such as yes/no for decisions or exception on failure.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.workflow.TransitionType;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Describe item result as an exceptions or next transition
 *
 */
public class ActivityResult {
    private TransitionType resultTranstion = TransitionType.normal;
    private Throwable resultException;
    private String activityStatus = "completed";
    /**
     * This list object is never replaced; setResultAttributes only clears and refills it.
     */
    private Collection<ExecutionWorkflowTokenAttribute> results = new ArrayList<ExecutionWorkflowTokenAttribute>();

    public ActivityResult() {
    }

    public ActivityResult(TransitionType resultTranstion, Throwable resultException) {
        this.resultTranstion = resultTranstion;
        this.resultException = resultException;
    }

    /**
     *
     * @return TransitionType
     */
    public TransitionType getResultTransition() {
        return resultTranstion;
    }

    public void setResultTransition(TransitionType result) {
        this.resultTranstion = result;
    }

    /**
     *
     * @return the exception, if the script caught one
     */
    public Throwable getException() {
        return resultException;
    }

    public void setException(Throwable t) {
        this.resultException = t;
    }

    public void setActivityStatus(String status) {
        this.activityStatus = status;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    /**
     * Only the two exact strings "waiting" and "waiting-signal" count; the default "completed" or
     * any other value returns false.
     */
    public boolean isWaitingState() {
        return "waiting".equals(activityStatus) || "waiting-signal".equals(activityStatus);
    }

    /**
     * Read-only view over the internal list, so attributes can only change through
     * setResultAttributes.
     */
    public Collection<ExecutionWorkflowTokenAttribute> getResultAttributes() {
        return Collections.unmodifiableCollection(results);
    }

    /**
     * Copies the given elements instead of keeping the caller's collection; null leaves the result
     * with no attributes.
     */
    public void setResultAttributes(Collection<ExecutionWorkflowTokenAttribute> objects) {
        results.clear();
        if (objects != null) {
            results.addAll(objects);
        }
    }
    
    /**
     * Output attributes are left out of the text.
     */
    @Override
    public String toString() {
        return "ActivityResult [resultTranstion=" + resultTranstion + ", resultException=" + resultException + ", activityStatus="
                + activityStatus + "]";
    }
}
