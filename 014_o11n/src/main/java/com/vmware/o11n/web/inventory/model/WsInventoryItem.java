/*
 * Copies an inventory item's attributes into a form JAXB can serialize, optionally keeping only
 * the attributes whose names appear in a key list, while links come from the Linkable parent. The
 * controller builds it from the browsed item and the request's keys, then sets its href and adds
 * up and down links.
 */
package com.vmware.o11n.web.inventory.model;

import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.InventoryItem;
import com.vmware.o11n.web.common.model.Linkable;
import com.vmware.o11n.web.common.model.WsAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Serializable inventory item entity.
 */
@XmlType(name = "inventoryItem")
@XmlRootElement(name = "inventory-item")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class WsInventoryItem extends Linkable {

    /**
     * Stays null when the source item has no attributes, so the attributes wrapper element is left
     * out of the output.
     */
    @XmlElementWrapper(name = "attributes")
    @XmlElement(name = "attribute")
    private List<WsAttribute> attributes;

    /**
     * Empty constructor, required by JAXB.
     */
    public WsInventoryItem() {
    }

    /**
     * Constructs a new object from a given {@link InventoryItem}.
     * 
     * @param item The given Inventory item model object
     */
    public WsInventoryItem(InventoryItem item, List<String> filterKeys) {

        // Null or empty source attributes leave the field null; if a filter matches no attribute,
        // the field becomes an empty list instead.
        if (item.attributes() != null && !item.attributes().isEmpty()) {
            attributes = new ArrayList<WsAttribute>();

            // A null or empty key list means no filtering, e.g. keys [name] on attributes name and
            // id keep only name.
            boolean filter = null != filterKeys && !filterKeys.isEmpty();
            for (Attribute attr : item.attributes()) {
                if (filter) {
                    if (filterKeys.contains(attr.getName())) {
                        attributes.add(new WsAttribute(attr));
                    }
                }
                else {
                    attributes.add(new WsAttribute(attr));
                }

            }
        }
    }

    /**
     * @return the attributes
     */
    public List<WsAttribute> getAttributes() {
        return attributes;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes(List<WsAttribute> attributes) {
        this.attributes = attributes;
    }

}
