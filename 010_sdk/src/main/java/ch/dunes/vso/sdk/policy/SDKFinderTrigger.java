/*
 * Collects trigger properties on a named finder event and turns them into a FinderEvent model
 * object. Properties are added with addTriggerProperty before createFinderEvent is called. Each
 * call builds a new FinderEvent whose trigger attributes copy the collected properties in the
 * order they were added.
 */
package ch.dunes.vso.sdk.policy;

import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderEventProperty;

import java.util.Vector;

public class SDKFinderTrigger extends SDKFinderEvent {

    private Vector<SDKTriggerProperty> triggerProperties = new Vector<SDKTriggerProperty>();

    public SDKFinderTrigger(String name) {
        super(name);
    }

    public void addTriggerProperty(SDKTriggerProperty property) {
        this.triggerProperties.add(property);
    }

    @Override
    public FinderEvent createFinderEvent() {

        FinderEvent event = new FinderEvent(0, this.getEventName());
        event.setDescription(this.getDescription());
        // The array length equals the property count, so an event with no properties gets an empty
        // array rather than null.
        FinderEventProperty atts[] = new FinderEventProperty[this.triggerProperties.size()];

        int i = 0;
        // Index i advances once per property, keeping attribute positions aligned with insertion
        // order.
        for (SDKTriggerProperty prop : this.triggerProperties) {
            atts[i] = new FinderEventProperty(prop.getName());
            atts[i].setDisplayName(prop.getDisplayName());
            atts[i].setType(prop.getType());
            atts[i].setDescription(prop.getDescription());
            i++;
        }

        event.setTriggerAttributes(atts);
        return event;
    }
}
