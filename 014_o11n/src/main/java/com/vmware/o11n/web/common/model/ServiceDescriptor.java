package com.vmware.o11n.web.common.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One service of the REST API root: its name, description and where it is.
 */
@XmlType(name = "service")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceDescriptor {

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    /**
     * Written as an element, not as an attribute like the href of PackageContentDetails.
     */
    @XmlElement(name = "href")
    private String href;

    /**
     * The no-argument constructor is what JAXB uses to build the object when reading XML.
     */
    public ServiceDescriptor() {
    }

    public ServiceDescriptor(String name, String description, String href) {
        this.name = name;
        this.description = description;
        this.href = href;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
