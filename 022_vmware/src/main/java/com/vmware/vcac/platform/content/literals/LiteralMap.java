package com.vmware.vcac.platform.content.literals;

import com.vmware.vcac.platform.util.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonProperty;

@XmlRootElement(name = "literalMap")
@XmlType(name = "literalMap")
@XmlAccessorType(XmlAccessType.NONE)
public class LiteralMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so Java serialization writes only the entries list; readResolve rebuilds this map
     * from it.
     */
    private transient Map<String,Literal> valuesMap;
    
    /**
     * Serialization form of the map, filled by beforeSerialize and read by afterDeserialize; it is
     * not kept in sync with valuesMap between those calls.
     */
    @XmlTransient
    protected List<LiteralMapEntry> entries;

    /**
     * Instantiates a new instance
     */
    public LiteralMap() {
        this.valuesMap = new HashMap<String, Literal>();
    }

    /**
     * Instantiates a new instance with the given map of values
     * @param values the values to populate it with
     */
    public LiteralMap(Map<String,Literal> values) {
        Assert.notNull(values, "Values was null");
        // The given map is used directly, not copied, so later changes through either reference
        // are visible in both.
        this.valuesMap = values;
    }
    
    /**
     * Instantiates a new empty instance with the given initial capacity
     * @param capacity the initial capacity
     */
    public LiteralMap(int capacity) {
        this.valuesMap = new HashMap<String, Literal>(capacity);
    }

    /**
     * Instantiates a new instance with a copy of the values of another map
     * @param source the map to copy the values from
     */
    public LiteralMap(LiteralMap source) {
        Assert.notNull(source, "Values was null");
        // Copies the source's entries into a new HashMap, so the two instances no longer share
        // storage.
        this.valuesMap = new HashMap<String, Literal>(source.asMap());
    }
    
    /**
     * Instantiate a new entry list with the given entries. This constructor
     * is for internal use only when auto-generating instances from XML.
     * @param entries the entries
     */
    protected LiteralMap(List<LiteralMapEntry> entries) {
        Assert.notNull(entries, "Entries was null");
        this.entries = entries;
        // Builds valuesMap from the entries; without this the map would stay null because no other
        // constructor ran.
        afterDeserialize();
    }

    /* (non-Javadoc)
     * @see java.util.Map#size()
     */
    public int size() {
        return this.valuesMap.size();
    }

    /* (non-Javadoc)
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty() {
        return this.valuesMap.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key) {
        return this.valuesMap.containsKey(key);
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object value) {
        return this.valuesMap.containsValue(value);
    }

    /* (non-Javadoc)
     * @see java.util.Map#get(java.lang.Object)
     */
    public Literal get(Object key) {
        return this.valuesMap.get(key);
    }

    /* (non-Javadoc)
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public Literal put(String key, Literal value) {
        return this.valuesMap.put(key, value);
    }

    /* (non-Javadoc)
     * @see java.util.Map#remove(java.lang.Object)
     */
    public Literal remove(Object key) {
        return this.valuesMap.remove(key);
    }

    /* (non-Javadoc)
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map<? extends String, ? extends Literal> m) {
        this.valuesMap.putAll(m);
    }

    /* (non-Javadoc)
     * @see java.util.Map#clear()
     */
    public void clear() {
        this.valuesMap.clear();
    }

    /* (non-Javadoc)
     * @see java.util.Map#keySet()
     */
    public Set<String> keySet() {
        return this.valuesMap.keySet();
    }

    /* (non-Javadoc)
     * @see java.util.Map#values()
     */
    public Collection<Literal> values() {
        return this.valuesMap.values();
    }

    /* (non-Javadoc)
     * @see java.util.Map#entrySet()
     */
    public Set<Map.Entry<String, Literal>> entrySet() {
        return this.valuesMap.entrySet();
    }

    @Override
    public int hashCode() {
        return this.valuesMap.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LiteralMap)) {
            return false;
        }
        LiteralMap other = (LiteralMap) obj;
        Map<String,Literal> otherMap = other.asMap();
        // Equality and hashCode depend only on the values map, never on the entries list.
        return this.valuesMap.equals(otherMap);
    }

    /**
     * Gets this list as a simple map
     * @return a new or shared map implementation
     */
    public Map<String,Literal> asMap() {
        // Returns the live backing map; changes to it change this instance.
        return this.valuesMap;
    }

    @Override
    public String toString() {
        return "LiteralMap[values=" + this.valuesMap.toString() + "]";
    }

    /**
     * Gets the list entries. This method is for internal use only and
     * is only used when serializing instances.
     * @return a new or shared list of entries
     */
    @XmlElement(name="entry")
    @JsonProperty("entries")
    @com.fasterxml.jackson.annotation.JsonProperty("entries")
    protected List<LiteralMapEntry> getEntries() {
        // Regenerates entries from the current map on every read, so the serialized form always
        // reflects the latest values.
        beforeSerialize();
        return this.entries;
    }

    /**
     * Sets the list entries. This method is for internal use only and
     * is only used when deserializing instances.
     * @param entries a new or shared list of entries
     */
    protected void setEntries(List<LiteralMapEntry> entries) {
        this.entries = entries;
        // Replaces valuesMap entirely, discarding any values that were put before the entries
        // arrived.
        afterDeserialize();
    }

    // ************************************************************************** //
    //
    //  Java/XML serialization/deserialization logic (for internal use only)
    //
    // ************************************************************************** //

    protected Object writeReplace() {
        // Fills entries before Java serialization writes the object, since valuesMap itself is
        // transient.
        beforeSerialize();
        return this;
    }

    protected Object readResolve() {
        // Rebuilds the transient map after Java deserialization; valuesMap would otherwise be
        // null.
        afterDeserialize();
        return this;
    }

    protected void beforeSerialize() {
        if (this.entries == null) {
            // Entries list is reused across serializations and cleared, rather than reallocated,
            // once it exists.
            this.entries = new ArrayList<LiteralMap.LiteralMapEntry>(this.valuesMap == null ? 0 : this.valuesMap.size());
        } else {
            this.entries.clear();
        }

        // Copy all the values
        for (Map.Entry<String,Literal> entry : this.valuesMap.entrySet()) {
            this.entries.add(new LiteralMapEntry(entry.getKey(), entry.getValue()));
        }
    }

    protected void afterDeserialize() {
        if (this.entries == null || this.entries.size() == 0) {
            this.valuesMap = new HashMap<String, Literal>(0);
        } else {
            this.valuesMap = new HashMap<String, Literal>(this.entries.size());
            for (LiteralMapEntry entry : this.entries) {
                // For duplicate keys in the entries, the last one wins.
                this.valuesMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @XmlType(name = "literalMapEntry")
    @XmlAccessorType(XmlAccessType.FIELD)
    protected static class LiteralMapEntry implements Serializable {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "key", required = true)
        private String key;
        
        @XmlElement(name="value")
        private Literal value;

        LiteralMapEntry() {}

        public LiteralMapEntry(String key, Literal value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Literal getValue() {
            return value;
        }

        public void setValue(Literal value) {
            this.value = value;
        }
    }

}
