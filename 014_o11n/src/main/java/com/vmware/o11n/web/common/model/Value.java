package com.vmware.o11n.web.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

/**
 * An abstract class representing a <i>value</i> - some data serializable to
 * String.
 *
 */
@XmlTransient
public abstract class Value implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gets the type of the represented object's value.
     *
     * @return the type of the value.
     */
    public abstract String getObjectType();

    /**
     * Produces a string representation of the object.
     * @return a string representation of the object.
     */
    public abstract String serialize();

    /**
     * Deserialize value from a string representation.
     * @param value A string representation of the value.
     */
    public abstract void deserialize(String value);

    /**
     * Returns the actual value as a java object.
     * 
     * @return Value java object.
     */
    public abstract Object toObject();

    /**
     * The type argument is ignored here; subclasses may override this to serialize by the declared
     * parameter type, which WsParameterUtils passes in.
     */
    public String serialize(String type) {
        return serialize();
    }
    
    /**
     * Gives the serialized string, so string concatenation and logging show the value's wire form.
     */
    @Override
    public String toString() {
        return serialize();
    }
}
