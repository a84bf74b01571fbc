/*
 * Holds a set of Field definitions and answers lookups by field id through a map built lazily from
 * that set on first use. transform produces a new Schema with every field transformed, and the new
 * schema builds its own id map when it is first queried.
 */
package com.vmware.vcac.platform.content.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.fields.paths.HasFieldPaths;
import com.vmware.vcac.platform.util.Assert;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(name = "schema")
@XmlAccessorType(XmlAccessType.FIELD)
public class Schema implements HasFieldPaths, Serializable {
    private static final long serialVersionUID = 1L;
    
    @XmlElement(name = "field")
    @JsonProperty("fields")
    @org.codehaus.jackson.annotate.JsonProperty("fields")
    protected Set<Field> fields;
    /**
     * Transient, so it is null after deserialization and rebuilt on the next lookup; each instance
     * builds it only once.
     */
    private transient Map<String, Field> fieldsById;
    
    /**
     * Used by XML binding; fields stays null until filled, and getFields then reports an empty
     * set.
     */
    protected Schema() {
    }
    
    public Schema(Set<Field> fields) {
        Assert.notNull(fields, "Fields was null");
        this.fields = fields;
    }
    
    public Set<Field> getFields() {
        if (fields == null) {
            return Collections.emptySet();
        }
        // A read-only view of the stored set rather than a copy.
        return Collections.unmodifiableSet(fields);
    }
    
    public Set<String> getFieldIds() {
        initFieldsById();
        return Collections.unmodifiableSet(fieldsById.keySet());
    }
    
    public Field getFieldById(String fieldId) {
        initFieldsById();
        return fieldsById.get(fieldId);
    }
    
    private void initFieldsById() {
        if (fieldsById != null) {
            return;
        }
        fieldsById = new HashMap<>();
        for (Field field : getFields()) {
            // If two fields share an id, the one the set's iterator reaches last holds the entry.
            fieldsById.put(field.getId(), field);
        }
    }

    @Override
    public Schema transform(FieldPathTransformer transformation) {
        // Reads the set through getFields, so a null set is treated as empty. Fields whose ids
        // become equal after transformation collapse into one entry in the new set.
        Set<Field> transformedFields = new HashSet<>(getFields().size());
        for (Field field : getFields()) {
            Field newField = field.transform(transformation);
            transformedFields.add(newField);
        }
        return new Schema(transformedFields);
    }
}
