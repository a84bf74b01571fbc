package ch.dunes.vso.sdk.policy;

import ch.dunes.model.sdk.FinderEvent;

/**
 * A gauge a finder declares; its event name carries the "Threshold." prefix.
 */
public class SDKFinderGauge extends SDKFinderEvent {

    public SDKFinderGauge(String name) {
        super(name);
    }

    @Override
    public FinderEvent createFinderEvent() {
        // The description is read when the event is built, so later setDescription calls do not
        // reach it.
        FinderEvent event = new FinderEvent(1, this.getEventName());
        event.setDescription(this.getDescription());
        return event;
    }
}
