package ch.dunes.model.dunes;

/**
 * A policy event raised by a trigger (a plug-in or JMS trigger message).
 */
public class PolicyTriggerEventDescriptor extends PolicyEventDescriptor {

    private static final long serialVersionUID = 1L;

    /**
     * getEventType returns this value for every trigger event.
     */
    public static final String EVENT_TYPE = "trigger";

    public PolicyTriggerEventDescriptor(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return EVENT_TYPE;
    }
}
