/*
 * JAXB root element "configurations" that adds nothing to the inherited Relations content; JAXB
 * binds fields directly and writes child elements in alphabetical order.
 */
package com.vmware.o11n.web.configurations.model;

import com.vmware.o11n.web.common.model.Relations;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "configurations")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class ConfigurationsList extends Relations {

}
