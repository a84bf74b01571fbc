/*
 * Holds a typed composite value as an ordered list of id and value pairs, filled either by JAXB
 * from property children or by deserialize. serialize and deserialize go through
 * PropertiesObjectConvertor with a Hashtable keyed by id, and toObject also returns such a table.
 * put and get search the list by id. getObjectType reports the type name given to the constructor
 * or read from the type attribute.
 */
package com.vmware.o11n.web.common.model.parameters;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.common.model.Value;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "composite")
@XmlAccessorType(XmlAccessType.FIELD)
public class CompositeObject extends Value {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so put, get and serialize work on an object that has no property children;
     * setValues can replace it with null, and toObject then returns null.
     */
    @XmlElement(name="property")
    private List<CompositeObjectValue> values = new ArrayList<CompositeObjectValue>();
    
    /**
     * Composite type name, sent as an attribute and returned by getObjectType; it stays null when
     * the no-argument constructor is used and no attribute is read.
     */
    @XmlAttribute
    private String type;
    
    public CompositeObject() {
        super();
    }
    
    public CompositeObject(String type) {
        this.type = type;
    }

    @Override
    public String serialize() {
        StringBuffer buffer = new StringBuffer();    
        PropertiesObjectConvertor convertor = new PropertiesObjectConvertor();
        try {
            Hashtable proptable = new Hashtable();
            for (CompositeObjectValue value : values) {
                // An entry without an id fails the whole call with IllegalArgumentException naming
                // the type, and Array.serialize lets that exception through.
                if (value.getId() == null) {
                    throw new IllegalArgumentException(String.format("Missing identifier of a property of a composite type object[%s]", type));
                }

                // Entries with a null value are left out, as a Hashtable takes no null values;
                // such a property is absent from the text.
                if (value.getValue() != null) {
                    proptable.put(value.getId(), value.getValue());
                }
            }
            
            convertor.toString(buffer, proptable, new ConvertorContext());
        } catch ( ConvertorException e ) {
            throw new RestApiException(e.getMessage(), e);
        }
        
        return buffer.toString();
    }
        
    @SuppressWarnings("unchecked")
    @Override
    public void deserialize(String value) {
        PropertiesObjectConvertor convertor = new PropertiesObjectConvertor();
        try {
            // The factory client from VcoContextHolder is passed to the converter for building
            // objects; the table entries are then read as String ids and Value objects.
            Hashtable converted = (Hashtable)convertor.toObject(value, VcoContextHolder.getFactoryClient(), new ConvertorContext());
            // The list is cleared only after conversion succeeds, so a failed parse keeps the old
            // properties; entries come back in the table's iteration order, not in the order they
            // were written.
            values.clear();
            for ( Map.Entry<String, Value> e : (Set<Map.Entry<String, Value>>)converted.entrySet() )
            {
                values.add(new CompositeObjectValue(e.getKey(), e.getValue()));
            }
        } catch(ConvertorException e ) {
            throw new RestApiException(e.getMessage(), e);
        }
    }

    public List<CompositeObjectValue> getValues() {
        return values;
    }

    public void setValues(List<CompositeObjectValue> values) {
        this.values = values;
    }
    
    /**
     * Replaces the value of the first entry with a matching id, or appends a new entry, so
     * repeated puts of one id keep a single entry.
     */
    public void put(String id, Value value) {
        for (CompositeObjectValue valueObject : values) {
            if (valueObject.getId().equals(id)) {
                valueObject.setValue(value);
                return;
            }
        }
        values.add(new CompositeObjectValue(id, value));
    }
    
    /**
     * Returns the first matching entry's value; null means either that no entry has the id or that
     * the stored value is null.
     */
    public Value get(String id) {
        for (CompositeObjectValue valueObject : values) {
            if (valueObject.getId().equals(id)) {
                return valueObject.getValue();
            }
        }        
        
        return null;
    }

    @Override
    public String getObjectType() {
        return type;
    }
    
    @Override
    public Object toObject() {
        
        if (null == values){
            return null;
        }
        
        // Entries are put in list order, so with duplicate ids the last one wins.
        Hashtable proptable = new Hashtable();
        for (CompositeObjectValue valueObject : values) {
            proptable.put(valueObject.getId(), valueObject.getValue());
        }
        
        return proptable;
    }
}
