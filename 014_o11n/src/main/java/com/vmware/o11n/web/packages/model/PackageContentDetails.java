package com.vmware.o11n.web.packages.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.o11n.web.common.model.Link;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The details of a package: its identity and links to the workflows and actions it holds.
 */
@XmlRootElement(name = "package")
@XmlAccessorType(XmlAccessType.FIELD)
public class PackageContentDetails {

    /**
     * The only XML attribute; the other fields are elements.
     */
    @XmlAttribute(name = "href")
    private String href;

    @XmlElement(name = "id")
    private String id;

    @XmlElement(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    /**
     * JsonProperty names the JSON field after the wrapper, so XML and JSON both use workflows; the
     * same holds for actions.
     */
    @XmlElementWrapper(name = "workflows")
    @XmlElement(name = "link")
    @JsonProperty("workflows")
    private List<Link> workflows = new ArrayList<Link>();

    /**
     * Both lists start empty and have no setter, so they are never null and an empty package still
     * writes empty wrappers.
     */
    @XmlElementWrapper(name = "actions")
    @XmlElement(name = "link")
    @JsonProperty("actions")
    private List<Link> actions = new ArrayList<Link>();

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * Returns the live list; changes made through it show in the output.
     */
    public List<Link> getWorkflows() {
        return workflows;
    }

    public void addWorkflow(Link workflow) {
        workflows.add(workflow);
    }

    public List<Link> getActions() {
        return actions;
    }

    public void addAction(Link action) {
        actions.add(action);
    }
}
