/*
 * Gives the inherited relations model its own root element, so a list of related inventory items
 * can be marshalled as a standalone document.
 */
package com.vmware.o11n.web.inventory.model;

import com.vmware.o11n.web.common.model.Relations;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The class adds no fields; all of its content comes from Relations.
 */
@XmlRootElement(name = "inventory-items")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class InventoryItemsList extends Relations {
}
