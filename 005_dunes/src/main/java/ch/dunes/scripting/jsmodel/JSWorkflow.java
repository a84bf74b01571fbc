package ch.dunes.scripting.jsmodel;

import ch.dunes.model.workflow.Workflow;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A workflow as seen by scripts.
 */
public class JSWorkflow extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "Workflow";

    /**
     * Null on the prototype built by the no-argument constructor; every getter then returns null.
     */
    private Workflow source;

    /** Used by Rhino to build the prototype. */
    public JSWorkflow() {
        super();
    }

    /**
     * Package-private, so script instances are made within this package.
     */
    JSWorkflow(Workflow source) {
        this.source = source;
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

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

    public String jsGet_description() {
        return source != null ? source.getDescription() : null;
    }

    public String jsGet_version() {
        return source != null ? source.getVersion() : null;
    }

    /** The name of the web application serving workflows. */
    public static final String WEBAPPNAME_3_0 = "vco";
}
