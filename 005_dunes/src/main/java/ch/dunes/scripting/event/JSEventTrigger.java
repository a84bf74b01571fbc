package ch.dunes.scripting.event;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A received trigger event as seen by scripts: its name and properties.
 */
public class JSEventTrigger extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "EventTrigger";

    private PolicyEventTrigger source;

    /** Used by Rhino to build the prototype. */
    public JSEventTrigger() {
        super();
    }

    /**
     * The script object of the trigger event.
     */
    public static JSEventTrigger of(PolicyEventTrigger source) {
        // Script objects for events come from here. Definitions then gives them a parent scope and
        // the EventTrigger prototype.
        return new JSEventTrigger(source);
    }

    private JSEventTrigger(PolicyEventTrigger source) {
        this.source = source;
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Object unwrap() {
        // Lets Definitions.toJavaObject return the Java event when a script hands this object
        // back.
        return source;
    }

    /**
     * Rhino exposes jsGet_ methods as properties and jsFunction_ methods as functions: triggerName
     * and getProperty(key).
     */
    public String jsGet_triggerName() {
        return source != null ? source.triggerName : null;
    }

    /**
     * The value of a property of the trigger, or null.
     */
    public String jsFunction_getProperty(String key) {
        // Null when there is no source, no properties, or no such key.
        return source != null && source.properties != null ? source.properties.getProperty(key) : null;
    }
}
