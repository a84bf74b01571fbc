/*
 * Represents one policy event handler in the web model: an event id, a script, an optional
 * workflow reference, and a Type whose int value matches the SDK handler's type. The constructor
 * that takes a PolicyEventHandler converts the int back into a Type. It builds a WsWorkflow with
 * its href only when a workflow id has text. PolicyControllerUtil performs the reverse conversion,
 * using Type.value and the workflow's id.
 */
package com.vmware.o11n.web.policy.model;

import ch.dunes.util.StringUtil;

import com.vmware.o11n.sdk.policy.PolicyEventHandler;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;
import com.vmware.o11n.web.workflow.model.WsWorkflow;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class WsPolicyEventHandler {

    @XmlEnum
    public static enum Type {
        @XmlEnumValue("trigger")
        TRIGGER(0),
        @XmlEnumValue("gauge")
        GAUGE(1);

        public final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Does a linear search over the constants, so 1 gives GAUGE; any value other than 0 or 1
         * throws.
         */
        public static Type getTypeFromValue(int value) {
            for (Type typeVar : Type.values()) {
                if(typeVar.value == value) {
                    return typeVar;
                }
            }
            throw new RuntimeException("Unknown type " + value);
        }


        /**
         * Matches case-insensitively on toString, so "Trigger" gives TRIGGER. Null throws.
         */
        public static Type fromString(String type) {
            if (type != null) {
                for (Type b : Type.values()) {
                    if (type.equalsIgnoreCase(b.toString())) {
                        return b;
                    }
                }
            }
            throw new RuntimeException("Unsupported category type: " + type);
        }

        @Override
        public String toString() {
            // Yields the same lowercase text as each constant's XmlEnumValue.
            String result = "";
            switch (this) {
                case GAUGE:
                    result = "gauge";
                    break;
                case TRIGGER:
                    result = "trigger";
                    break;
            }
            return result;
        }
    }

    public WsPolicyEventHandler() {

    }

    public WsPolicyEventHandler(PolicyEventHandler eventHandler) {
        this.setEventId(eventHandler.getEventId());
        this.setScript(eventHandler.getScript());

        this.setType(WsPolicyEventHandler.Type.getTypeFromValue(eventHandler.getType()));

        // Without workflow id text, the workflow field stays null, and PolicyControllerUtil then
        // skips setting a workflow id.
        if (StringUtil.hasText(eventHandler.getWorkflowId()) ) {
            WsWorkflow workflow = new WsWorkflow();
            workflow.setId(eventHandler.getWorkflowId());
            workflow.setHRef(WorkflowControllerUtils.buildWorkflowHref(eventHandler.getWorkflowId()));

            this.setWorkflow(workflow);
        }
    }

    @XmlElement(name = "type")
    private Type type = Type.TRIGGER;


    @XmlElement(name = "event-id")
    private String eventId;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "script")
    private String script;

    @XmlElement(name = "workflow")
    private WsWorkflow workflow;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventName) {
        this.eventId = eventName;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public WsWorkflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WsWorkflow workflow) {
        this.workflow = workflow;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
