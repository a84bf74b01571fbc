package ch.dunes.workflow.engine.mbean.helper;

import ch.dunes.model.IArgument;
import ch.dunes.model.workflow.WorkflowTokenAttribute;

/**
 * An attribute passed to or returned by an item while it runs; an iterator attribute of a loop
 * holds the array being iterated.
 */
public class ExecutionWorkflowTokenAttribute extends WorkflowTokenAttribute {

    private static final long serialVersionUID = 1L;

    private boolean iterator;

    /**
     * iterator stays false with this constructor.
     */
    public ExecutionWorkflowTokenAttribute(String name, String type, String value) {
        super(name, type, value);
    }

    /**
     * Leaves the value unset. The scope is fixed here; WorkflowTokenStackHelper uses this form for
     * local and token inputs.
     */
    public ExecutionWorkflowTokenAttribute(String name, String type, boolean iterator, IArgument.Scope scope) {
        super(name, type);
        this.iterator = iterator;
        setScope(scope);
    }

    public ExecutionWorkflowTokenAttribute(String name, String type, boolean iterator, String value) {
        super(name, type, value);
        this.iterator = iterator;
    }

    public boolean isIterator() {
        return iterator;
    }

    public void setIterator(boolean iterator) {
        this.iterator = iterator;
    }
}
