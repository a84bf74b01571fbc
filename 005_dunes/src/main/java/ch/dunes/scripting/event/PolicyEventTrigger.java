package ch.dunes.scripting.event;

import java.util.Properties;

/**
 * A trigger event: its name and the properties sent with it.
 */
public class PolicyEventTrigger extends PolicyEvent {

    private static final long serialVersionUID = 1L;

    public String triggerName;
    /**
     * May be null. JSEventTrigger.getProperty then returns null for every key.
     */
    public Properties properties;

    public PolicyEventTrigger(String triggerName, Properties properties) {
        this.triggerName = triggerName;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "trigger '" + triggerName + "' " + properties;
    }
}
