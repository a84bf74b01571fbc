/*
 * Represents one policy item in the web model: name, description, one event source and a list of
 * event handlers. The constructor that takes a PolicyItem wraps the SDK event source through
 * WsPolicyEventSource.createEventSource and wraps each SDK handler as a WsPolicyEventHandler.
 * PolicyControllerUtil converts in the other direction.
 */
package com.vmware.o11n.web.policy.model;

import com.vmware.o11n.sdk.policy.PolicyEventHandler;
import com.vmware.o11n.sdk.policy.PolicyItem;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class WsPolicyItem {

    public WsPolicyItem() {

    }

    public WsPolicyItem(PolicyItem item) {
        this.setName(item.getName());
        this.setDescription(item.getDescription());
        // Throws if the item's source is neither a scheduled-task source nor an SDK-object source.
        this.setEventSource(WsPolicyEventSource.createEventSource(item.getEventSource()));
        this.setEventHandlers(this.createEventHandlers(item.getEventHandlers()));
    }

    /**
     * Expects a non-null list. An empty list gives an empty result, unlike WsPolicy, which returns
     * null when there are no items.
     */
    private List<WsPolicyEventHandler> createEventHandlers(List<PolicyEventHandler> events) {
        List<WsPolicyEventHandler> result = new ArrayList<WsPolicyEventHandler>();

        for(PolicyEventHandler event : events) {
            result.add(new WsPolicyEventHandler(event));
        }

        return result;
    }

    /**
     * The element name picks the subclass: "schedule" unmarshals into WsScheduledTaskEventSource
     * and "sdk-object" into WsSdkObjectEventSource. On output, the runtime class chooses the name.
     */
    @XmlElements({
            @XmlElement(name = "schedule", type = WsScheduledTaskEventSource.class),
            @XmlElement(name = "sdk-object", type = WsSdkObjectEventSource.class)
    })
	private  WsPolicyEventSource eventSource;

    /**
     * Each handler is written as a "handlers" element inside the "event-handlers" wrapper.
     */
    @XmlElementWrapper(name = "event-handlers")
    @XmlElement(name = "handlers")
    private List<WsPolicyEventHandler> eventHandlers;

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    public WsPolicyEventSource getEventSource() {
        return eventSource;
    }

    public void setEventSource(WsPolicyEventSource eventSource) {
        this.eventSource = eventSource;
    }

    public List<WsPolicyEventHandler> getEventHandlers() {
        return eventHandlers;
    }

    public void setEventHandlers(List<WsPolicyEventHandler> eventHandlers) {
        this.eventHandlers = eventHandlers;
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
}
