package com.vmware.o11n.web.tags.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A tag put on an object: tag name, global flag, value and the href of the tagged object.
 */
@XmlType(name = "tag-instance")
@XmlRootElement(name = "tag-instance")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsTagInstance {

    @XmlElement(name = "name")
    private String name;

    /**
     * The flag is a primitive, so a tag read without a "global" element is not global.
     */
    @XmlElement(name = "global")
    private boolean global;

    @XmlElement(name = "value")
    private String value;

    /**
     * The Java field name differs from the XML name: the field is written as "tagged-object".
     */
    @XmlElement(name = "tagged-object")
    private String taggedObjectHref;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTaggedObjectHref() {
        return taggedObjectHref;
    }

    public void setTaggedObjectHref(String taggedObjectHref) {
        this.taggedObjectHref = taggedObjectHref;
    }
}
