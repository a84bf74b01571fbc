package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * An event a plug-in type can raise, of kind TRIGGER or GAUGE, with the properties it carries.
 */
public class FinderEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The two values for kind. The constructor does not check that kind is one of them.
     */
    public static final int TRIGGER = 0;

    public static final int GAUGE = 1;

    private final int kind;

    private final String eventName;

    private String description;

    /**
     * Starts as an empty array. The getter and setter hand over this same array without copying
     * it.
     */
    private FinderEventProperty[] triggerAttributes = new FinderEventProperty[0];

    public FinderEvent(int kind, String eventName) {
        this.kind = kind;
        this.eventName = eventName;
    }

    public int getKind() {
        return kind;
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

    public FinderEventProperty[] getTriggerAttributes() {
        return triggerAttributes;
    }

    public void setTriggerAttributes(FinderEventProperty[] triggerAttributes) {
        this.triggerAttributes = triggerAttributes;
    }
}
