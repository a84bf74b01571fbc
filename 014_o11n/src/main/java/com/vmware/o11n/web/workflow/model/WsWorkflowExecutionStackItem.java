package com.vmware.o11n.web.workflow.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One level of the execution stack of a workflow run: the item and the execution that runs it.
 */
@XmlType(name = "workflow-item")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsWorkflowExecutionStackItem {

    /**
     * The XML names given here are what readers of this element see; renaming the Java field
     * leaves the XML unchanged, changing these names does not.
     */
    @XmlElement(name = "item-name")
    private String itemName;

    @XmlElement(name = "display-name")
    private String itemDisplayName;

    /**
     * Written as an attribute of the element, not as a child element.
     */
    @XmlAttribute(name = "href")
    private String workflowExecutionHref;

    /**
     * JAXB needs this no-argument constructor to create the object when reading XML.
     */
    public WsWorkflowExecutionStackItem() {
    }

    public WsWorkflowExecutionStackItem(String itemName, String itemDisplayName, String workflowExecutionHref) {
        this.itemName = itemName;
        this.itemDisplayName = itemDisplayName;
        this.workflowExecutionHref = workflowExecutionHref;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDisplayName() {
        return itemDisplayName;
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    public String getWorkflowExecutionHref() {
        return workflowExecutionHref;
    }

    public void setWorkflowExecutionHref(String workflowExecutionHref) {
        this.workflowExecutionHref = workflowExecutionHref;
    }
}
