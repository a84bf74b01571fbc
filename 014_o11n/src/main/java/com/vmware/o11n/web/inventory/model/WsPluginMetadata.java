/*
 * Holds a namespace and its list of type metadata for XML output under a module-metadata root
 * element; the types getter creates the list on first use so callers can add to it directly.
 */
package com.vmware.o11n.web.inventory.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "pluginMetadata")
@XmlRootElement(name = "module-metadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsPluginMetadata {

    /**
     * Written as an XML attribute of the root element.
     */
    @XmlAttribute
    private String namespace;

    @XmlElementWrapper(name = "types")
    @XmlElement(name = "type")
    private List<WsTypeMetadata> types;

    /**
     * @return the namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * @param namespace the namespace to set
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @return the types
     */
    public List<WsTypeMetadata> getTypes() {

        // Created on first access, so after any call the output has a types wrapper even with no
        // types.
        if (types == null) {
            types = new ArrayList<WsTypeMetadata>();
        }

        return types;
    }

    /**
     * @param types the types to set
     */
    public void setTypes(List<WsTypeMetadata> types) {
        this.types = types;
    }

}
