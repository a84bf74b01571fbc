package com.vmware.o11n.service.domain;

import ch.dunes.model.config.ConfigItem;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_configitem table. A server configuration item (name and value) of a configuration category.
 */
@Entity
@Table(name = "vmo_configitem")
@DunesName("ConfigItem")
@SuppressWarnings("serial")
public class VmoConfigitem extends AbstractVcoPersistable implements ModelAware<ConfigItem> {

    @Column(name = "configcategoryid", length = 100)
    @NotNull
    private String configCategoryId;

    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    /**
     * May be null; no length is given here.
     */
    @Column(name = "itemvalue")
    private String itemValue;

    /**
     * Primitive, so it can never be null; a type that was never set reads and stores as 0.
     */
    @Column(name = "itemtype")
    @NotNull
    private int itemType;

    public String getConfigCategoryId() {
        return configCategoryId;
    }

    public void setConfigCategoryId(String configCategoryId) {
        this.configCategoryId = configCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public ConfigItem toModel() {
        // Unlike the other entities here, ConfigItem is built empty and gets the id through setId.
        ConfigItem model = new ConfigItem();
        model.setId(getId());
        model.setConfigCategoryId(getConfigCategoryId());
        model.setName(getName());
        model.setItemValue(getItemValue());
        model.setItemType(getItemType());
        return model;
    }

    /**
     * The id is left as it is. The category id and name must be non-null for the entity to pass
     * validation.
     */
    @Override
    public void fromModel(ConfigItem model) {
        setConfigCategoryId(model.getConfigCategoryId());
        setName(model.getName());
        setItemValue(model.getItemValue());
        setItemType(model.getItemType());
    }
}
