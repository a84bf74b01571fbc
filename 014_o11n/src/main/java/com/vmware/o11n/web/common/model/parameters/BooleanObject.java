/*
 * Wraps a Boolean parameter, bound as the text of its XML element, and converts it to and from
 * text.
 */
package com.vmware.o11n.web.common.model.parameters;

import com.vmware.o11n.web.common.model.Value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "boolean")
@XmlAccessorType(XmlAccessType.FIELD)
public class BooleanObject  extends Value{

    private static final long serialVersionUID = 1L;
    
    @XmlValue
    private Boolean value;

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }

    @Override
    public String serialize() {
        // A null value serializes as false, so the null state does not survive a round trip.
        if (value != null) {
            return value.toString();
        } else {
            return "false";
        }        
    }

    @Override
    public void deserialize(String value) {
        // Boolean.valueOf is true only for "true" in any case; "yes", "1", the empty string and
        // null all give false.
        this.value = Boolean.valueOf(value);
    }

    @Override
    public String getObjectType(){
        return "boolean";
    }
    
    @Override
    public Object toObject() {
        return this.value;
    }

    
}
