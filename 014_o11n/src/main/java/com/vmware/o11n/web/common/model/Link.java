/*
 * Models a hypermedia link that JAXB maps field by field to a required rel and href attribute, an
 * optional type attribute and an optional wrapped list of attribute elements. The nested Relation
 * class holds string constants for rel values. The constructor and setHRef both pass the href
 * through URLUtils.normalize. The attribute list stays null until an attribute is supplied, and
 * getAttributeValue searches it by name.
 */
package com.vmware.o11n.web.common.model;

import com.vmware.o11n.sdk.util.URLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/**
 * The propOrder entries name Java fields rather than XML names, so renaming a field means updating
 * this list too, or building the JAXB context fails.
 */
@XmlType(name = "link", propOrder = { "attributes", "hRef", "type", "rel" })
@XmlAccessorType(XmlAccessType.FIELD)
public class Link {

    // These are only constants for rel values; rel itself is a plain String, so any other value is
    // accepted as well.
    public static class Relation {

        public static final String SELF = "self";

        public static final String DOWN = "down";

        public static final String ADD = "add";

        public static final String UP = "up";

        public static final String REMOVE = "remove";

        public static final String CANCEL = "cancel";

        public static final String ANSWER = "answer";

        public static final String SUSPEND = "suspend";

        public static final String RESUME = "resume";

        public static final String EXECUTIONS = "executions";

        public static final String PRESENTATION = "presentation";

        public static final String PERMISSIONS = "permissions";

        public static final String GROUPS = "groups";

        public static final String TASKS = "tasks";

        public static final String ICON = "icon";

        public static final String SCHEMA = "schema";

        public static final String LOGS = "logs";

        public static final String STATE = "state";

        public static final String INSTANCES = "instances";

        public static final String INTERACTION = "interaction";

        public static final String INTERACTIONS = "interactions";

        public static final String PACKAGE = "package";

        public static final String WORKFLOW = "workflow";

        public static final String ACTION = "action";

        public static final String CONFIGURATION = "configuration";

        public static final String RESOURCE = "resource";

        public static final String ALTERNATE = "alternate";

        public static final String AUTHENTICATION = "authentication";
    }

    @XmlAttribute(name = "rel", required = true)
    private String rel;

    @XmlAttribute(name = "type")
    private String type;

    @XmlAttribute(name = "href", required = true)
    private String hRef;

    // Written as an attributes wrapper element with one attribute element per entry; when the list
    // is null, no wrapper is written.
    @XmlElementWrapper(name = "attributes")
    @XmlElement(name = "attribute")
    private List<WsAttribute> attributes;

    public Link() {

    }

    // The varargs are copied into a new list only when at least one is given, so new Link(rel,
    // href) leaves attributes null and writes no empty wrapper.
    public Link(String rel, String hRef, WsAttribute... attributes) {
        this.rel = rel;
        this.hRef = URLUtils.normalize(hRef);
        if (attributes != null && attributes.length > 0) {
            this.attributes = new ArrayList<WsAttribute>();
            this.attributes.addAll(Arrays.asList(attributes));
        }
    }

    public List<WsAttribute> getAttributes() {
        return attributes;
    }

    // Stores the caller's list as is, without normalizing anything, unlike the href setter.
    public void setAttributes(List<WsAttribute> attributes) {
        this.attributes = attributes;
    }

    // Creates the list on first use, so a link built without attributes can still gain them.
    public void addAttribute(WsAttribute attribute) {
        if (this.attributes == null) {
            this.attributes = new ArrayList<WsAttribute>();
        }
        this.attributes.add(attribute);
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHRef() {
        return hRef;
    }

    public void setHRef(String hRef) {
        this.hRef = URLUtils.normalize(hRef);
    }

    // Returns the value of the first attribute whose name matches, or null when there is no list
    // or no match; StringUtils.equals lets a null name match a null-named attribute. Example: with
    // attributes a=1 and a=2, asking for a gives 1.
    public String getAttributeValue(String name) {
        if (attributes == null) {
            return null;
        }
        for (WsAttribute attr : attributes) {
            if (StringUtils.equals(name, attr.getName())) {
                return attr.getValue();
            }
        }
        return null;
    }
}
