/*
 * Base for JAXB model objects that carry their own href attribute and a relations element of
 * links. addLink creates the Relations holder lazily and clearLinks drops it, so getRelations
 * returns null until a link is added. setHRef passes the value through URLUtils.normalize.
 */
package com.vmware.o11n.web.common.model;

import com.vmware.o11n.sdk.util.URLUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Linkable {
    @XmlAttribute(name = "href")
    private String hRef;

    @XmlElement(name = "relations")
    private Relations relations;

    public Linkable() {
    }


    public void addLink(Link link) {
        if (this.relations == null) {
            this.relations = new Relations();
        }
        this.relations.addLink(link);
    }

    public Relations getRelations() {
        return relations;
    }

    public void clearLinks() {
        this.relations = null;
    }

    public String getHRef() {
        return hRef;
    }

    public void setHRef(String hRef) {
        this.hRef = URLUtils.normalize(hRef);
    }
}
