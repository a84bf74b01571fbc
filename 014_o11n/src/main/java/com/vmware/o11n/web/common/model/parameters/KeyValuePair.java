/*
 * Pairs a text key with one typed parameter value for XML binding and Java serialization. The
 * constructors and setters store both fields as given, without checks.
 */
package com.vmware.o11n.web.common.model.parameters;

import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Value;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class KeyValuePair  implements Serializable {
            
    private static final long serialVersionUID = 1L;
    
    /**
     * The key passes through the UnsafeCharacterTrimmer adapter whenever JAXB reads or writes it.
     */
    @XmlElement()
    @XmlJavaTypeAdapter(value=UnsafeCharacterTrimmer.class)
    private String key;

    /**
     * The child tag name selects which of the ten listed Value subclasses JAXB creates; a
     * composite tag, for example, becomes a CompositeObject.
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
            @XmlElement(name = "boolean", type = BooleanObject.class),
            @XmlElement(name = "composite", type = CompositeObject.class) 
            })
    private Value value;

    
    public KeyValuePair() {
        super();
    }

    /**
     * Stores both arguments as given, so a null key or value is kept.
     */
    public KeyValuePair(String key, Value value) {
        super();
        this.key = key;
        this.value = value;
    }

    public void setKey(String name) {
        this.key = name;
    }

    public String getKey() {
        return this.key;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public Value getValue() {
        return this.value;
    }

}
