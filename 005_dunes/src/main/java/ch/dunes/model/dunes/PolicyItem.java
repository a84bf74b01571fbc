package ch.dunes.model.dunes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An item of a policy: a tag, a description and the event handlers attached to it.
 */
public class PolicyItem implements IPolicyEventHolder, Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;
    private String description;
    private Collection<PolicyEventDescriptor> events = new ArrayList<PolicyEventDescriptor>();
    /**
     * Transient, so the owning policy is not serialized with the item and is null after
     * deserialization until setPolicyGeneric is called again.
     */
    private transient PolicyGeneric policyGeneric;

    public PolicyItem() {
        super();
    }

    public PolicyItem(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Collection<PolicyEventDescriptor> getEvents() {
        return events;
    }

    /**
     * Sets the handlers and makes this item their holder.
     */
    public void setEvents(Collection<PolicyEventDescriptor> events) {
        // A null argument becomes an empty list, so this setter never leaves events null. The
        // holder is set on the given collection itself, not on a copy.
        this.events = events != null ? events : new ArrayList<PolicyEventDescriptor>();
        for (PolicyEventDescriptor event : this.events) {
            event.setPolicyEventHolder(this);
        }
    }

    @Override
    public PolicyEventDescriptor getEventForName(String name) {
        for (PolicyEventDescriptor event : events) {
            // Events without a name never match, even when name is null. When names repeat, the
            // first one in iteration order wins.
            if (event.getName() != null && event.getName().equals(name)) {
                return event;
            }
        }
        return null;
    }

    /**
     * The policy or policy template the item belongs to.
     */
    public PolicyGeneric getPolicyGeneric() {
        return policyGeneric;
    }

    public void setPolicyGeneric(PolicyGeneric policyGeneric) {
        this.policyGeneric = policyGeneric;
    }
}
