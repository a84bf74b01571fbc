package com.vmware.o11n.sdk.policy;

/**
 * What a policy item does when an event fires: the event, its kind (0 trigger, 1 gauge) and the script or
 * workflow to run.
 */
public class PolicyEventHandler {

    /**
     * Kept as given, with 0 for a trigger and 1 for a gauge; any other number is stored unchecked.
     */
    private int type;
    private String eventId;
    /**
     * Script and workflowId are separate fields; either, both or neither may be set.
     */
    private String script;
    private String workflowId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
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

    public void setWorklflowId(String workflowId) {
        this.workflowId = workflowId;
    }
}
