package com.vmware.o11n.service.domain;

import ch.dunes.model.config.ConfigCategory;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_configcategory table. A category of server configuration items.
 */
@Entity
@Table(name = "vmo_configcategory")
@DunesName("ConfigCategory")
@SuppressWarnings("serial")
public class VmoConfigcategory extends AbstractVcoPersistable implements ModelAware<ConfigCategory> {

    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    @Column(name = "description", length = 1024)
    private String description;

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
     * The entity id is copied into the model.
     */
    @Override
    public ConfigCategory toModel() {
        ConfigCategory model = new ConfigCategory();
        model.setId(getId());
        model.setName(getName());
        model.setDescription(getDescription());
        return model;
    }

    /**
     * The model's id is not read. The entity keeps its own id, or gets a UUID at its first persist
     * if it has none.
     */
    @Override
    public void fromModel(ConfigCategory model) {
        setName(model.getName());
        setDescription(model.getDescription());
    }
}
