/*
 * Root element user-groups listing WsUserGroup entries as user-group elements, plus a
 * partial-result attribute. With no propOrder given, XmlAccessorOrder ALPHABETICAL fixes the order
 * of the mapped fields by name. The groups list starts empty so addGroup works at once, and
 * setGroups replaces it with the caller's list.
 */
package com.vmware.o11n.web.common.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "groupsList")
@XmlRootElement(name = "user-groups")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class WsUserGroupsList {

    public WsUserGroupsList() {
    }
    
    /**
     * A primitive boolean, so partial-result is always written and is false when never set.
     */
    @XmlAttribute(name = "partial-result")
    private boolean partialResult;
    
    /**
     * Each entry is written directly as a user-group element, with no wrapper element around the
     * list.
     */
    @XmlElements (
        @XmlElement(name = "user-group", type = WsUserGroup.class)
    )
    private List<WsUserGroup> groups = new ArrayList<WsUserGroup>();

    public List<WsUserGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<WsUserGroup> groups) {
        this.groups = groups;
    }

    public void addGroup(WsUserGroup group) {
        groups.add(group);
    }


    /**
     * Sets flag indicating if returned results are complete.
     *
     * @param partialResult The partialResult to set.
     */
    public void setPartialResult(boolean partialResult) {
        this.partialResult = partialResult;
    }

    /**
     * Gets flag indicating if returned results are complete.
     *
     * @return Returns the partialResult.
     */
    public boolean isPartialResult() {
        return partialResult;
    }
}
