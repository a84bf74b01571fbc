package com.vmware.o11n.service.domain;

import ch.dunes.model.configuration.ConfigurationElementContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_configelementcontent table. The XML content (attributes) of one configuration element, keyed by elementid.
 */
@Entity
@Table(name = "vmo_configelementcontent")
@DunesName("ConfigurationElementContent")
@SuppressWarnings("serial")
public class VmoConfigelementcontent extends AbstractVcoPersistable implements ModelAware<ConfigurationElementContent> {

    /**
     * Id of the configuration element this content belongs to; required, at most 100 characters.
     */
    @Column(name = "elementid", length = 100)
    @NotNull
    private String elementId;

    /**
     * The whole XML of the element as one string; null stays null in both directions.
     */
    @Column(name = "xmlcontent")
    private String xmlContent;

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    @Override
    public ConfigurationElementContent toModel() {
        ConfigurationElementContent model = new ConfigurationElementContent(getId());
        model.setConfigurationElementId(getElementId());
        model.setXmlContent(getXmlContent());
        return model;
    }

    /**
     * The id is not taken from the model; only the element id and the XML are overwritten.
     */
    @Override
    public void fromModel(ConfigurationElementContent model) {
        setElementId(model.getConfigurationElementId());
        setXmlContent(model.getXmlContent());
    }
}
