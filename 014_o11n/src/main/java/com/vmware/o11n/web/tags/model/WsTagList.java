package com.vmware.o11n.web.tags.model;

import com.vmware.o11n.web.common.model.Relations;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Encapsulates an Tag Service representation with hypermedia support. Via the
 * {@link javax.xml.bind.annotation.XmlAccessOrder#ALPHABETICAL} the produced
 * XML elements are ordered alphabetically.
 */

@XmlRootElement(name = "tags")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class WsTagList extends Relations {
}
