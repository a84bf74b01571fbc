/*
 * A string parameter reported as type SecureString, with an optional isPlainText attribute that
 * defaults to true when it is not supplied.
 */
package com.vmware.o11n.web.common.model.parameters;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * SecureString parameter value POJO.
 *
 */
@XmlType(name = "secure-string")
@XmlAccessorType(XmlAccessType.FIELD)
public class SecureStringObject extends StringObject {

  /**
   * Boxed so the attribute can be absent from the XML; the getter unboxes it and the setter
   * autoboxes the primitive argument.
   */
  @XmlAttribute(required = false)
  private Boolean isPlainText = Boolean.TRUE;

  public void setPlainText(boolean isPlainText) {
    this.isPlainText = isPlainText;
  }

  public boolean isPlainText() {
    return this.isPlainText;
  }

  @Override
  public String getObjectType() {
    return "SecureString";
  }
}
