package com.vmware.o11n.sdk.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * A policy as the SDK shows it: priority, start-up mode, state and items.
 */
public class Policy {

    private String id;
    private String name;
    private String description;
    /**
     * Priority and startup are plain numbers; this class gives them no range or meaning and checks
     * nothing.
     */
    private int priority;
    private int startup;
    private String state;
    /**
     * Starts as an empty list, so getItems is never null unless setItems is given null; setItems
     * keeps the list it is given, not a copy.
     */
    private List<PolicyItem> items = new ArrayList<PolicyItem>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getStartup() {
        return startup;
    }

    public void setStartup(int startup) {
        this.startup = startup;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<PolicyItem> getItems() {
        return items;
    }

    public void setItems(List<PolicyItem> items) {
        this.items = items;
    }
}
