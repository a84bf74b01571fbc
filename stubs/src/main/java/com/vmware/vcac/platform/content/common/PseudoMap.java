// Stand-in for the automation platform's map that is serialized as a list of entry objects.
package com.vmware.vcac.platform.content.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map of K to V that converts to and from a list of E (the serialized form).
 */
public abstract class PseudoMap<K, V, E> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<K, V> map = new LinkedHashMap<K, V>();

    public PseudoMap() {
    }

    public PseudoMap(Collection<E> collection) {
        loadFromCollection(collection);
    }

    public PseudoMap(Map<K, V> map) {
        this.map = new LinkedHashMap<K, V>(map);
    }

    public Map<K, V> asMap() {
        return map;
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    protected List<E> buildCollection() {
        List<E> result = new ArrayList<E>(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            result.add(buildCollectionElement(entry));
        }
        return result;
    }

    protected void loadFromCollection(Collection<E> collection) {
        Map<K, V> loaded = new LinkedHashMap<K, V>();
        if (collection != null) {
            for (E element : collection) {
                PseudoMapEntry<K, V> entry = loadFromCollectionElement(element);
                loaded.put(entry.getKey(), entry.getValue());
            }
        }
        this.map = loaded;
    }

    protected abstract E buildCollectionElement(Map.Entry<K, V> entry);

    protected abstract PseudoMapEntry<K, V> loadFromCollectionElement(E element);

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && map.equals(((PseudoMap<?, ?, ?>) obj).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /**
     * One key/value pair read from a collection element.
     */
    public static class PseudoMapEntry<K, V> {
        private final K key;
        private final V value;

        public PseudoMapEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }
    }
}
