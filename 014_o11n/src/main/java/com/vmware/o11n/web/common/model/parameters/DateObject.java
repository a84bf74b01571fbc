/*
 * Wraps a java.util.Date parameter and converts it to and from text with the shared TypeConverter
 * under the date type.
 */
package com.vmware.o11n.web.common.model.parameters;

import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.web.common.model.Value;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlType(name = "date")
@XmlAccessorType(XmlAccessType.FIELD)
public class DateObject extends Value {

    @XmlValue
    private Date value;

    public Date getValue() {
        return value;
    }

    public void setValue(Date value) {
        this.value = value;
    }

    @Override
    public String serialize() {
        try {
            StringBuffer buffer = new StringBuffer();

            TypeConverter.getSharedConverter().toString(buffer, "date", this.value, new ConvertorContext());

            return buffer.toString();
        } catch (Exception e) {
            throw new RestApiException(e);
        }
    }

    @Override
    public void deserialize(String value) {
        // An empty string leaves the current value, which stays null on a fresh object.
        if (value.equals("")) {
            return;
        }

        try {

            // Any converter failure, including a parse error, is wrapped in RestApiException.
            this.value = (Date) TypeConverter.getSharedConverter().toObject("date", value, null);

        } catch (Exception e) {

            throw new RestApiException(e);
        }
    }

    @Override
    public String getObjectType() {
        // The capital D does not matter to ParameterValueFactory, which matches Date without
        // regard to case.
        return "Date";
    }

    @Override
    public Object toObject() {
        return value;
    }

}
