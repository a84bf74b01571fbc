package ch.dunes.util;

import java.util.Map;

/**
 * An object of a named type holding named properties.
 */
public interface IPropertyBean {

    String getType();

    Map<String, Object> getProperties();

    /**
     * The getter and the setter both declare NoSuchPropertyException.
     */
    Object getProperty(String name) throws NoSuchPropertyException;

    void setProperty(String name, Object value) throws NoSuchPropertyException;
}
