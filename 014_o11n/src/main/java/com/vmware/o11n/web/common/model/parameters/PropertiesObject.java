/*
 * Holds a properties parameter as a list of key/value pairs and converts it to and from the string
 * form written and read by PropertiesObjectConvertor. Both serialize and toObject first copy the
 * list into a Hashtable. In that copy a later pair with a duplicate key wins, and a null key or
 * value makes the copy throw NullPointerException. deserialize replaces the list with the pairs
 * decoded from a string. put and get search the list in order.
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

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Properties parameter value POJO.
 *
 */
@XmlType(name = "properties")
@XmlAccessorType(XmlAccessType.FIELD)
public class PropertiesObject extends Value {

  /**
   * Live list handed out by getProperties; setProperties may replace it, including with null,
   * which toObject returns as null.
   */
  @XmlElement(name = "property")
  private List<KeyValuePair> props = new ArrayList<KeyValuePair>();

  @Override
  public String serialize() {

    StringBuffer buffer = new StringBuffer();
    PropertiesObjectConvertor convertor = new PropertiesObjectConvertor();
    try {
      Hashtable<String, Object> proptable = new Hashtable<String, Object>();
      for (KeyValuePair kvp : props) {
        proptable.put(kvp.getKey(), kvp.getValue());
      }
      convertor.toString(buffer, proptable, new ConvertorContext());
    } catch (ConvertorException e) {
      throw new RestApiException(e.getMessage(), e);
    }

    return buffer.toString();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void deserialize(String value) {
    PropertiesObjectConvertor convertor = new PropertiesObjectConvertor();
    try {
      // The cast relies on the decoded values being Value instances built by the convertor's
      // ParameterValueFactory callback; the object factory comes from the current request context.
      Hashtable<String, Value> converted = (Hashtable<String, Value>) convertor.toObject(value, VcoContextHolder.getFactoryClient(), new ConvertorContext());
      // The list is cleared only after conversion succeeds, so a string that cannot be decoded
      // leaves the old pairs intact; the new pairs follow Hashtable iteration order, not the order
      // in the string.
      props.clear();
      for (Map.Entry<String, Value> e : converted.entrySet()) {
        props.add(new KeyValuePair(e.getKey(), e.getValue()));
      }
    } catch (ConvertorException e) {
      throw new RestApiException(e.getMessage(), e);
    }
  }

  public List<KeyValuePair> getProperties() {
    return props;
  }

  public void setProperties(List<KeyValuePair> props) {
    this.props = props;
  }

  /**
   * Overwrites the value of the first pair whose key matches, otherwise appends, so a list built
   * only through put keeps each key once.
   */
  public void put(String key, Value value) {
    for (KeyValuePair kvp : props) {
      if (kvp.getKey().equals(key)) {
        kvp.setValue(value);
        return;
      }
    }
    props.add(new KeyValuePair(key, value));

  }

  /**
   * Returns null both for a missing key and for a key stored with a null value.
   */
  public Value get(String key) {
    for (KeyValuePair kvp : props) {
      if (kvp.getKey().equals(key)) {
        return kvp.getValue();
      }
    }
    return null;
  }

  @Override
  public String getObjectType() {
    return "Properties";
  }

  @Override
  public Object toObject() {
    if (null == props) {
      return null;
    }
    Hashtable<String, Object> proptable = new Hashtable<String, Object>();
    for (KeyValuePair kvp : props) {
      proptable.put(kvp.getKey(), kvp.getValue());
    }
    return proptable;
  }
}
