package ch.dunes.vso.sdk.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One endpoint configuration of a plug-in: its properties, stored as XML; name, native id and checksum come
 * from the resource element that holds it.
 */
@XmlRootElement(name = "endpoint-configuration")
@XmlAccessorType(XmlAccessType.FIELD)
public class EndpointConfigurationSnapshot {

    /**
     * Transient fields are left out of the XML. Only the properties map is marshalled, so these
     * fields are set from the holding element after unmarshalling.
     */
    @XmlTransient
    private String name;

    @XmlTransient
    private String nativeId;

    @XmlTransient
    private String checksum;

    @XmlElement(name = "properties")
    private Map<String, String> properties = new LinkedHashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNativeId() {
        return nativeId;
    }

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * This returns the live map, so changes by the caller change this snapshot. The default
     * LinkedHashMap keeps insertion order, and setProperties may replace it with any map.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
