package ch.dunes.workflow.engine.mbean.helper;

import java.util.HashMap;
import java.util.Map;

import ch.dunes.model.IArgument;

/**
 * The converted objects of the attributes of one workflow level, kept by name so that they are
 * not converted again from their string form.
 */
public class WorkflowCache {

    /**
     * Keyed by attribute name only, so attributes with the same name share one entry.
     */
    private final Map<String, Object> objects = new HashMap<String, Object>();

    public synchronized Object get(IArgument attribute) {
        return attribute != null ? objects.get(attribute.getName()) : null;
    }

    public synchronized void put(IArgument attribute, Object value) {
        // A null attribute is ignored.
        if (attribute == null) {
            return;
        }
        // Storing null removes the entry, so contains is then false.
        if (value == null) {
            objects.remove(attribute.getName());
        } else {
            objects.put(attribute.getName(), value);
        }
    }

    public synchronized boolean contains(IArgument attribute) {
        return attribute != null && objects.containsKey(attribute.getName());
    }

    public synchronized void clear() {
        objects.clear();
    }
}
