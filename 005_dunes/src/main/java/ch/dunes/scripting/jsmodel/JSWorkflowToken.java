package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.WorkflowToken;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A workflow run as seen by scripts.
 */
public class JSWorkflowToken extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "WorkflowToken";

    private WorkflowToken source;

    /** Used by Rhino to build the prototype. */
    public JSWorkflowToken() {
        super();
    }

    /**
     * Package-private, so script objects for a token can only be made within this package.
     */
    JSWorkflowToken(WorkflowToken source) {
        this.source = source;
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    /**
     * Rhino hands the token itself, not this wrapper, to Java methods that take it.
     */
    @Override
    public Object unwrap() {
        return source;
    }

    public String jsGet_id() {
        return source != null ? source.getId() : null;
    }

    public String jsGet_name() {
        return source != null ? source.getName() : null;
    }

    public String jsGet_state() {
        return source != null ? source.getGlobalState() : null;
    }

    public String jsGet_businessState() {
        return source != null ? source.getBusinessState() : null;
    }

    public String jsGet_currentItemName() {
        return source != null ? source.getCurrentItemDisplayName() : null;
    }

    /**
     * The text is the date's own toString form. It is null when the run has no start date.
     */
    public String jsGet_startDateAsString() {
        return source != null ? (source.getStartDate() != null ? source.getStartDate().toString() : null) : null;
    }

    public String jsGet_endDateAsString() {
        return source != null ? (source.getEndDate() != null ? source.getEndDate().toString() : null) : null;
    }

    public String jsGet_runningUserName() {
        return source != null ? source.getRunningUserName() : null;
    }

}
