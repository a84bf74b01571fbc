package com.vmware.o11n.service.domain;

import ch.dunes.model.resource.ResourceElementCategory;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_resourceelementcategory table. A folder of resource elements; parentcategoryid is null for a root folder.
 */
@Entity
@Table(name = "vmo_resourceelementcategory")
@DunesName("ResourceElementCategory")
@SuppressWarnings("serial")
public class VmoResourceelementcategory extends AbstractVcoPersistable implements ModelAware<ResourceElementCategory> {

    /**
     * Null marks a root folder; otherwise the id of the parent category, at most 100 characters.
     */
    @Column(name = "parentcategoryid", length = 100)
    private String parentCategoryId;

    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * Checksum of the contents of the elements of this folder, updated when an element changes.
     */
    @Column(name = "checksum", length = 32)
    private String checksum;

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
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

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * The checksum is not passed to the model, and fromModel leaves it untouched, so it lives only
     * on the entity and is set through setChecksum.
     */
    @Override
    public ResourceElementCategory toModel() {
        ResourceElementCategory model = new ResourceElementCategory(getId());
        model.setParentResourceElementCategoryId(getParentCategoryId());
        model.setName(getName());
        model.setDescription(getDescription());
        return model;
    }

    /**
     * Overwrites parent, name and description only; id and checksum keep their current values.
     */
    @Override
    public void fromModel(ResourceElementCategory model) {
        setParentCategoryId(model.getParentResourceElementCategoryId());
        setName(model.getName());
        setDescription(model.getDescription());
    }
}
