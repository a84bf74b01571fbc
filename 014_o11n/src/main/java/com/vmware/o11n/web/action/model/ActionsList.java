/*
 * Declares the JAXB root element "actions"; its fields, all inherited from Relations, are bound
 * directly and written in alphabetical order.
 */
package com.vmware.o11n.web.action.model;

import com.vmware.o11n.web.common.model.Relations;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "actions")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class ActionsList extends Relations {

}
