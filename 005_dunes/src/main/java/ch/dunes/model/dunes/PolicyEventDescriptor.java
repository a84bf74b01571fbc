package ch.dunes.model.dunes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import ch.dunes.model.workflow.BindingElement;

/**
 * An event handler of a policy or policy item: the event name, and either a script to run or a
 * workflow to start with its input bindings.
 */
public abstract class PolicyEventDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String script;
    private String workflowId;
    /**
     * Never null, because the setter replaces null with an empty list.
     */
    private Collection<BindingElement> bindings = new ArrayList<BindingElement>();
    /**
     * The holder is a transient back-reference, so it is null after deserialization until it is
     * set again.
     */
    private transient IPolicyEventHolder policyEventHolder;

    protected PolicyEventDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    /**
     * True when the event starts a workflow instead of running a script.
     */
    public boolean isUsingWorkflow() {
        // An empty workflow id counts as no workflow.
        return workflowId != null && workflowId.length() > 0;
    }

    /**
     * The bindings of the started workflow's inputs (local name = workflow input, export name =
     * event value such as "event.triggerName").
     */
    public Collection<BindingElement> getBindings() {
        return bindings;
    }

    public void setBindings(Collection<BindingElement> bindings) {
        this.bindings = bindings != null ? bindings : new ArrayList<BindingElement>();
    }

    public IPolicyEventHolder getPolicyEventHolder() {
        return policyEventHolder;
    }

    public void setPolicyEventHolder(IPolicyEventHolder policyEventHolder) {
        this.policyEventHolder = policyEventHolder;
    }

    /**
     * The type written in the policy content: "trigger" or "gauge".
     */
    public abstract String getEventType();
}
