/*
 * Pairs a property id with one Value for CompositeObject, bound as an id attribute and a single
 * typed child element.
 */
package com.vmware.o11n.web.common.model.parameters;

import com.vmware.o11n.web.common.model.Value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "composite-value")
@XmlAccessorType(XmlAccessType.FIELD)
public class CompositeObjectValue {
    
    @XmlAttribute
    private String id;
        
    /**
     * The child tag name picks the Value subclass JAXB creates; only these nine names are mapped
     * to value here.
     */
    @XmlElements(value = { 
            @XmlElement(name = "sdk-object", type = SDKObject.class), 
            @XmlElement(name = "string", type = StringObject.class), 
            @XmlElement(name = "secure-string", type = SecureStringObject.class),
            @XmlElement(name = "properties", type = PropertiesObject.class),
            @XmlElement(name = "number", type = NumberObject.class), 
            @XmlElement(name = "array", type = Array.class), 
            @XmlElement(name = "mime-attachment", type = MimeAttachment.class), 
            @XmlElement(name = "date", type = DateObject.class),
            @XmlElement(name = "boolean", type = BooleanObject.class)
            })
    private Value value;

    public CompositeObjectValue() {
        super();
    }

    /**
     * Used by CompositeObject.put and deserialize. Neither argument is checked here, and
     * CompositeObject.serialize later rejects an entry whose id is null.
     */
    public CompositeObjectValue(String id, Value value) {
        super();
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }
}
