package ch.dunes.model.dunes;

import java.util.Collection;

/**
 * Something policy events are attached to: a policy itself or one of its items.
 */
public interface IPolicyEventHolder {

    Collection<PolicyEventDescriptor> getEvents();

    /**
     * The policy implementation returns null when no event has that name.
     */
    PolicyEventDescriptor getEventForName(String name);
}
