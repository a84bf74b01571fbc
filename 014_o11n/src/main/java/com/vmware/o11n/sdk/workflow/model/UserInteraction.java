package com.vmware.o11n.sdk.workflow.model;

import com.vmware.o11n.sdk.common.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A user interaction of a running workflow: who may answer it, what it asks and whether it still waits.
 */
public class UserInteraction {

    /** State of a user interaction. */
    public enum State {
        WAITING,
        FINISHED
    }

    private String id;
    private String name;
    /**
     * Null until set, so a freshly built interaction is neither WAITING nor FINISHED.
     */
    private State state;
    /**
     * Both lists start empty; getParameters returns the live list, and addParameter appends to it
     * and keeps duplicates.
     */
    private List<String> assignees = new ArrayList<String>();
    private List<Parameter> parameters = new ArrayList<Parameter>();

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

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public List<String> getAssignees() {
        return assignees;
    }

    public void setAssignees(List<String> assignees) {
        this.assignees = assignees;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void addParameter(Parameter parameter) {
        parameters.add(parameter);
    }
}
