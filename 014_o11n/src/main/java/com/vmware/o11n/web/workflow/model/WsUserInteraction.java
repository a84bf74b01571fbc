/*
 * Builds an XML-bound view of an SDK UserInteraction. The converting constructor copies name, id
 * and assignees, wraps each SDK Parameter in a WsParameter and reduces the SDK state to the
 * two-value State enum. The no-arg constructor lets JAXB create instances, which it then fills
 * through the fields directly because access type is FIELD.
 */
package com.vmware.o11n.web.workflow.model;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.workflow.model.UserInteraction;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Linkable;
import com.vmware.o11n.web.common.model.WsParameter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/** User interaction with its input parameters, assignees and state. */
@XmlType(name = "userInteraction")
@XmlRootElement(name = "user-interaction")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsUserInteraction extends Linkable {

    /** Possible values for state of the user interaction. */
    @XmlEnum
    public enum State {
        @XmlEnumValue("waiting")
        WAITING,

        @XmlEnumValue("finished")
        FINISHED;

        /**
         * Compares v with each constant's toString, case-sensitively: fromValue("finished") gives
         * FINISHED, while "FINISHED" or null matches nothing, so the loop ends and
         * IllegalArgumentException is thrown with v as its message.
         */
        public static State fromValue(String v) {
            for (State c : State.values()) {
                if (c.toString().equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }

        @Override
        public String toString() {
            // Returns the same lowercase text as the XmlEnumValue annotations, which keeps
            // fromValue consistent with the XML form.
            String result = "";
            switch (this) {
                case WAITING:
                    result = "waiting";
                    break;
                case FINISHED:
                    result = "finished";
                    break;
            }
            return result;
        }
    }

    /**
     * Starts empty so the converting constructor can call addParameter without creating the list
     * first.
     */
    @XmlElementWrapper(name = "input-parameters")
    @XmlElement(name = "parameter")
    private List<WsParameter> parameters = new ArrayList<>();

    /**
     * required = false marks the assignees wrapper as optional in the generated schema.
     */
    @XmlElementWrapper(name = "assignees", required = false)
    @XmlElement(name = "assignee")
    private List<String> assignees = new ArrayList<>();

    /**
     * The name passes through the UnsafeCharacterTrimmer adapter whenever it is converted to or
     * from XML.
     */
    @XmlElement(name = "name")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String name;

    @XmlElement(name = "state")
    private State state;

    @XmlElement(name = "id", required = false)
    private String id;


    public WsUserInteraction() {
    }


    /** Constructor which constructs an object of this class from a user interaction. */
    public WsUserInteraction(UserInteraction userInteraction) {
        setName(userInteraction.getName());
        setId(userInteraction.getId());
        setAssignees(userInteraction.getAssignees());
        // Each SDK parameter becomes a new WsParameter appended in source order to the list
        // created at field initialisation.
        for (Parameter param : userInteraction.getParameters()) {
            addParameter(new WsParameter(param));
        }
        // Only the SDK FINISHED state maps to FINISHED; every other SDK state becomes WAITING.
        // getState() is dereferenced directly, so the source must carry a state.
        if (userInteraction.getState().equals(com.vmware.o11n.sdk.workflow.model.UserInteraction.State.FINISHED)) {
            setState(State.FINISHED);
        } else {
            setState(State.WAITING);
        }
    }


    public List<WsParameter> getParameters() {
        return parameters;
    }


    public void setParameters(List<WsParameter> parameters) {
        this.parameters = parameters;
    }


    /**
     * Appends to the list currently held, which after setParameters is the list the caller passed
     * in.
     */
    public void addParameter(WsParameter param) {
        this.parameters.add(param);
    }


    /**
     * Stores the given list as is, replacing the initial empty one.
     */
    public void setAssignees(List<String> assignees) {
        this.assignees = assignees;
    }


    public List<String> getAssignees() {
        return assignees;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


    public void setState(State state) {
        this.state = state;
    }


    public State getState() {
        return state;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

}
