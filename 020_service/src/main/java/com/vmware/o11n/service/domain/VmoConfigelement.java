package com.vmware.o11n.service.domain;

import ch.dunes.model.configuration.ConfigurationElement;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_configelement table: a configuration element of a folder (categoryid).
 * Its attributes are kept in vmo_configelementcontent.
 */
@Entity
@Table(name = "vmo_configelement")
@DunesName("ConfigurationElement")
@SuppressWarnings("serial")
public class VmoConfigelement extends AbstractVcoIdAwarePersistable implements ModelAware<ConfigurationElement> {

    @Column(name = "categoryid", length = 100)
    @NotNull
    private String categoryId;

    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    /**
     * Stored in at most 20 characters, and mapped to the model's version.
     */
    @Column(name = "objversion", length = 20)
    private String objVersion;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * Stored in at most 30 characters.
     */
    @Column(name = "allowedoperations", length = 30)
    private String allowedOperations;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjVersion() {
        return objVersion;
    }

    public void setObjVersion(String objVersion) {
        this.objVersion = objVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    @Override
    public ConfigurationElement toModel() {
        // The id goes through the model's constructor rather than a setter.
        ConfigurationElement model = new ConfigurationElement(getId());
        model.setConfigurationElementCategoryId(getCategoryId());
        model.setName(getName());
        model.setVersion(getObjVersion());
        model.setDescription(getDescription());
        model.setAllowedOperations(getAllowedOperations());
        return model;
    }

    /**
     * The model's id is not read, so the entity's id comes from newInstance or setId, or from a
     * UUID at its first persist.
     */
    @Override
    public void fromModel(ConfigurationElement model) {
        setCategoryId(model.getConfigurationElementCategoryId());
        setName(model.getName());
        setObjVersion(model.getVersion());
        setDescription(model.getDescription());
        setAllowedOperations(model.getAllowedOperations());
    }

    /**
     * Makes an element with a fresh random UUID string as its id; its other fields start empty.
     */
    public static VmoConfigelement newInstance() {
        return newInstance(UUID.randomUUID().toString());
    }

    /**
     * A non-null id is kept at persist. Because this class extends AbstractVcoIdAwarePersistable,
     * the element still counts as new, so its first save inserts it. If id is null, a UUID is
     * assigned at persist.
     */
    public static VmoConfigelement newInstance(String id) {
        VmoConfigelement element = new VmoConfigelement();
        element.setId(id);
        return element;
    }
}
