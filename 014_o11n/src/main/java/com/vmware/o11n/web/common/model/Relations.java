package com.vmware.o11n.web.common.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * The links of a resource or a list, with the paging figures of the list (total count and start index).
 */
@XmlType(name = "relations")
@XmlAccessorType(XmlAccessType.FIELD)
public class Relations {

    /**
     * Stays null until the first addLink, so a list with no links writes no link-list wrapper and
     * getLinks returns null.
     */
    @XmlElementWrapper(name = "link-list")
    @XmlElement(name = "link")
    private List<Link> links;

    /**
     * Boxed, so a null count or start index leaves its element out of the XML.
     */
    @XmlElement(name = "total")
    private Integer count;

    @XmlElement(name = "start-index")
    private Integer startIndex;

    public Relations() {
    }

    /**
     * Creates the list on first use; duplicate links are kept.
     */
    public void addLink(Link link) {
        if (this.links == null) {
            this.links = new ArrayList<Link>();
        }
        this.links.add(link);
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
