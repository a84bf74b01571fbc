/*
 * Carries a policy between the REST layer and the SDK Policy. The constructor that takes a Policy
 * maps stored numbers into the Priority and Startup enums and wraps each PolicyItem, while the
 * setters serve the unmarshalling of request bodies. Priority stores the odd integers 1 to 9 as
 * its value. Startup depends on declaration order, because stored startup values are used as array
 * indexes into its constants. Links and href come from the Linkable superclass and are added by
 * the controller after construction.
 */
package com.vmware.o11n.web.policy.model;

import com.vmware.o11n.sdk.policy.Policy;
import com.vmware.o11n.sdk.policy.PolicyItem;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Linkable;
import com.vmware.o11n.web.common.model.WsParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlTransient
public class WsPolicy extends Linkable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each constant's value is the integer kept in Policy. The controller writes value when it
	 * creates a policy, and convertToPriorityEnum reads it back.
	 */
	@XmlEnum
    public static enum Priority {
        @XmlEnumValue("very-low")
        VERY_LOW(1),
        @XmlEnumValue("low")
        LOW(3),
        @XmlEnumValue("medium")
        MEDIUM(5),
        @XmlEnumValue("high")
        HIGH(7),
        @XmlEnumValue("very-high")
        VERY_HIGH(9);

        public final int value;

        Priority(int value) {
            this.value = value;
        }

        /**
         * Matches case-insensitively against toString, so "VERY-HIGH" gives VERY_HIGH. Null, or an
         * unknown name such as "very_high", throws a RuntimeException.
         */
        public static Priority fromString(String type) {
            if (type != null) {
                for (Priority b : Priority.values()) {
                    if (type.equalsIgnoreCase(b.toString())) {
                        return b;
                    }
                }
            }
            throw new RuntimeException("Unsupported category type: " + type);
        }

        @Override
        public String toString() {
            String result = "";
            // Returns the same hyphenated text as each constant's XmlEnumValue, which fromString
            // relies on.
            switch (this) {
                case VERY_HIGH:
                    result = "very-high";
                    break;
                case HIGH:
                    result = "high";
                    break;
                case MEDIUM:
                    result = "medium";
                    break;
                case LOW:
                    result = "low";
                    break;
                case VERY_LOW:
                    result = "very-low";
                    break;
            }
            return result;
        }
    }

    /**
     * Order matters: ordinal 0 is MANUAL and ordinal 1 is AUTOMATIC. The controller stores
     * ordinal() and the Policy constructor indexes values() with it, so reordering or inserting
     * constants changes what stored values mean.
     */
    @XmlEnum
    public static enum Startup {
        @XmlEnumValue("manual")
        MANUAL("manual"),
        @XmlEnumValue("automatic")
        AUTOMATIC("automatic");

        public final String xmlEnumValue;

        Startup(String value) {
            this.xmlEnumValue = value;
        }

        /**
         * Compares against xmlEnumValue ignoring case, so "Automatic" gives AUTOMATIC. Null or any
         * other string throws.
         */
        public static Startup fromString(String type) {
            if (type != null) {
                for (Startup b : Startup.values()) {
                    if (type.equalsIgnoreCase(b.xmlEnumValue)) {
                        return b;
                    }
                }
            }
            throw new RuntimeException("Unsupported category type: " + type);
        }

        public String toString() {
            return xmlEnumValue;
        }
    }

    public WsPolicy() {

    }

    public WsPolicy(Policy policy) {
        this.setName(policy.getName());
        this.setDescription(policy.getDescription());

        // Throws for any stored priority other than 0, 1, 3, 5, 7 or 9.
        this.setPriority(this.convertToPriorityEnum(policy.getPriority()));
        this.setState(policy.getState());

        // The stored startup is used as an index, so only 0 or 1 are accepted; any other value
        // throws ArrayIndexOutOfBoundsException.
        this.setStartup(Startup.values()[policy.getStartup()]);
        // Assumes getItems() is non-null. An empty list leaves policyItems null.
        this.setPolicyItems(this.createPolicyItems(policy.getItems()));
    }

    private List<WsPolicyItem> createPolicyItems(List<PolicyItem> items) {
        // An empty list becomes null, so the optional policy-items wrapper is left out of the
        // output.
        if (items.size() == 0) {
            return null;
        }

        List<WsPolicyItem> result = new ArrayList<WsPolicyItem>();

        for (PolicyItem item : items) {
            result.add(new WsPolicyItem(item));
        }
        return result;
    }

    private WsPolicy.Priority convertToPriorityEnum(int priority) {
        // Zero maps to VERY_LOW, the same as 1. Even values such as 4, and anything above 9, reach
        // the throw below.
        if (priority == 0) {
            return WsPolicy.Priority.VERY_LOW;
        }

        switch (priority) {
            case 1:
                return WsPolicy.Priority.VERY_LOW;
            case 3:
                return WsPolicy.Priority.LOW;
            case 5:
                return WsPolicy.Priority.MEDIUM;
            case 7:
                return WsPolicy.Priority.HIGH;
            case 9:
                return WsPolicy.Priority.VERY_HIGH;
        }

        throw new RuntimeException("Unrecognized priority: " + priority);
    }

    @XmlElement(name = "name")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String name;

    @XmlElement(name = "description")
    @XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
    private String description;

    @XmlElement(name = "priority")
    private Priority priority;

    @XmlElement(name = "startup")
    private Startup startup;

    @XmlElement(name = "state")
    private String state;

    /**
     * This stays null when the source policy has no items.
     */
    @XmlElementWrapper(name = "policy-items", required = false)
    @XmlElement(name = "policy-item")
    private List<WsPolicyItem> policyItems;

    /**
     * Neither constructor fills parameters, and the controller's conversion into Policy does not
     * read them.
     */
    @XmlElementWrapper(name = "parameters", required = false)
    @XmlElement(name = "parameter")
    private List<WsParameter> parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WsPolicy.Priority getPriority() {
        return priority;
    }

    public void setPriority(WsPolicy.Priority priority) {
        this.priority = priority;
    }

    public WsPolicy.Startup getStartup() {
        return startup;
    }

    public void setStartup(WsPolicy.Startup startup) {
        this.startup = startup;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<WsParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<WsParameter> parameters) {
        this.parameters = parameters;
    }

    public List<WsPolicyItem> getPolicyItems() {
        return policyItems;
    }

    public void setPolicyItems(List<WsPolicyItem> policyItems) {
        this.policyItems = policyItems;
    }

}
