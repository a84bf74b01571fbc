package com.vmware.o11n.sdk.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a policy: the source of its events and the handlers run for them.
 */
public class PolicyItem {

    private String name;
    private String description;
    /**
     * Null until set; for a scheduled item this is a ScheduledTaskEventSource.
     */
    private PolicyEventSource eventSource;
    /**
     * Starts as an empty list that getEventHandlers returns directly, so handlers can be added
     * through it; setEventHandlers keeps the given list without copying.
     */
    private List<PolicyEventHandler> eventHandlers = new ArrayList<PolicyEventHandler>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PolicyEventSource getEventSource() {
        return eventSource;
    }

    public void setEventSource(PolicyEventSource eventSource) {
        this.eventSource = eventSource;
    }

    public List<PolicyEventHandler> getEventHandlers() {
        return eventHandlers;
    }

    public void setEventHandlers(List<PolicyEventHandler> eventHandlers) {
        this.eventHandlers = eventHandlers;
    }
}
