package com.vmware.o11n.web.inventory.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Serializable type metadata model object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "typeMetadata", propOrder = { "attributes", "relations", "iconHref", "name" })
public class WsTypeMetadata {

    // propOrder must list every mapped field, including these XML attributes, or JAXB rejects the
    // class.
    @XmlAttribute
    private String name;

    @XmlAttribute(name = "icon-href")
    private String iconHref;

    // The attributes and relations elements are written in the order given by propOrder,
    // attributes first.
    @XmlElementWrapper(name = "attributes")
    @XmlElement(name = "attribute")
    private List<WsAttributeMetadata> attributes;

    // A null list means the relations wrapper element is left out of the output, whereas an empty
    // list still writes an empty wrapper element.
    @XmlElementWrapper(name = "relations")
    @XmlElement(name = "relation")
    private List<WsRelationMetadata> relations;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the iconHref
     */
    public String getIconHref() {
        return iconHref;
    }

    /**
     * @param iconHref the iconHref to set
     */
    public void setIconHref(String iconHref) {
        this.iconHref = iconHref;
    }

    /**
     * @return the attributes
     */
    public List<WsAttributeMetadata> getAttributes() {
        return attributes;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes(List<WsAttributeMetadata> attributes) {
        this.attributes = attributes;
    }

    /**
     * @return the relations
     */
    public List<WsRelationMetadata> getRelations() {
        return relations;
    }

    /**
     * @param relations the relations to set
     */
    public void setRelations(List<WsRelationMetadata> relations) {
        this.relations = relations;
    }
}
