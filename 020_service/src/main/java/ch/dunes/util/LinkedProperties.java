package ch.dunes.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Properties that keep their keys in the order they were added (or read from a file), so that a
 * file written back keeps its order.
 */
public class LinkedProperties extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    private final Set<Object> orderedKeys = new LinkedHashSet<Object>();

    @Override
    public synchronized Object put(Object key, Object value) {
        // Re-adding a key keeps its first position. load() also goes through put, so file order is
        // kept.
        orderedKeys.add(key);
        return super.put(key, value);
    }

    @Override
    public synchronized Object remove(Object key) {
        orderedKeys.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized void clear() {
        orderedKeys.clear();
        super.clear();
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        // Enumerates a copy, so later changes do not disturb an open enumeration.
        return Collections.enumeration(new LinkedHashSet<Object>(orderedKeys));
    }

    @Override
    public Set<Object> keySet() {
        // A read-only snapshot; removing through it throws UnsupportedOperationException.
        return Collections.unmodifiableSet(new LinkedHashSet<Object>(orderedKeys));
    }

    @Override
    public Set<String> stringPropertyNames() {
        Set<String> names = new LinkedHashSet<String>();
        // Lists only keys set on this object with both key and value of type String. Keys from
        // defaults are not listed.
        for (Object key : orderedKeys) {
            if (key instanceof String && super.get(key) instanceof String) {
                names.add((String) key);
            }
        }
        return names;
    }
}
