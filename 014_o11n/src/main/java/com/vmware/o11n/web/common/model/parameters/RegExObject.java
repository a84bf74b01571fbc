/*
 * A string parameter that only overrides its reported type, Regexp, inheriting all value handling
 * from StringObject.
 */
package com.vmware.o11n.web.common.model.parameters;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * RegEx parameter value POJO.
 *
 */
@XmlType(name = "regex")
@XmlAccessorType(XmlAccessType.FIELD)
public class RegExObject extends StringObject {
  @Override
  public String getObjectType() {
    return "Regexp";
  }
}
