package ch.dunes.vso.sdk.policy;

import ch.dunes.model.sdk.FinderEvent;

/**
 * An event (trigger or gauge) a finder declares in the plug-in descriptor.
 */
public abstract class SDKFinderEvent {

    private String eventName;
    private String description;

    /**
     * The name is fixed at construction. The description is optional and stays null until set.
     */
    public SDKFinderEvent(String name) {
        this.eventName = name;
    }

    public String getEventName() {
        return eventName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Subclasses build a new event on each call.
     */
    public abstract FinderEvent createFinderEvent();
}
