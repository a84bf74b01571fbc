/*
 * Wraps a Double parameter and converts it to and from text with the shared TypeConverter under
 * the number type.
 */
package com.vmware.o11n.web.common.model.parameters;

import ch.dunes.model.type.TypeConverter;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.web.common.model.Value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "number")
@XmlAccessorType(XmlAccessType.FIELD)
public class NumberObject extends Value {
    @XmlValue    
    private Double value;

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    @Override
    public String serialize() {
        // A null value gives the empty string, which deserialize treats as no value, so null
        // survives a round trip.
        if (value != null) {
            StringBuffer result = new StringBuffer();
            try {
                // A null context is passed to the converter; any failure is wrapped in
                // RestApiException.
                TypeConverter.getSharedConverter().toString(result, "number", this.value, null);
            } catch (Exception e) {                  
                throw new RestApiException(e);
            }        
            return result.toString();
        } else { 
          return "";
        }
    }

    @Override
    public void deserialize(String value) {
        if (value.equals("")) {
            return;
        } 
        
        try {
            // The converter's result is cast inside the try block, so both a parse failure and a
            // result of another type surface as RestApiException.
            this.value = (Double) TypeConverter.getSharedConverter().toObject("number", value, null);
        } catch (Exception e) {
            throw new RestApiException(e);
        }
    }

    @Override
    public String getObjectType() {
        return "number";
    }
    
    @Override
    public Object toObject() {
        return this.getValue();
    }
}
