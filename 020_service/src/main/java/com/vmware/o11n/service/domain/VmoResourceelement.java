/*
 * Maps one row of the vmo_resourceelement table to a JPA entity and copies a resource's category
 * id, name, MIME type, version string, description, content size and allowed operations to and
 * from the ResourceElement model. Like the policy template, it extends
 * AbstractVcoIdAwarePersistable and has newInstance factories that assign the id, either a given
 * one or a random UUID. toModel passes the id to the model's constructor, and fromModel leaves it
 * unchanged.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.resource.ResourceElement;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="vmo_resourceelement")
@DunesName("ResourceElement")
@SuppressWarnings("serial")
public class VmoResourceelement extends AbstractVcoIdAwarePersistable implements ModelAware<ResourceElement> {

	/**
	 * The model calls this resourceElementCategoryId; it is renamed in both conversions.
	 */
	@Column(name = "categoryid", length = 100)
    @NotNull
    private String categoryId;

	@Column(name = "name", length = 100)
    @NotNull
    private String name;

	/**
	 * A free string of up to 20 characters that maps to the model's version property.
	 */
	@Column(name = "objversion", length = 20)
    private String objVersion;

	@Column(name = "mimetype", length = 100)
    @NotNull
    private String mimeType;

	@Column(name = "description", length = 1024)
    private String description;

	/**
	 * Whole-number size (scale 0) with no precision given. toModel narrows it with longValue,
	 * which drops high-order bits beyond the long range, and fromModel builds it from the model's
	 * size.
	 */
	@Column(name = "contentsize", scale = 0)
    @NotNull
    private BigDecimal contentSize;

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

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getContentSize() {
		return contentSize;
	}

	public void setContentSize(BigDecimal contentSize) {
		this.contentSize = contentSize;
	}

	public String getAllowedOperations() {
		return allowedOperations;
	}

	public void setAllowedOperations(String allowedOperations) {
		this.allowedOperations = allowedOperations;
	}

	/**
	 * contentSize is read with longValue, so an unset size throws NullPointerException here.
	 */
	@Override
    public ResourceElement toModel() {
        ResourceElement newData = new ResourceElement(getId());
        newData.setResourceElementCategoryId(getCategoryId());
        newData.setName(getName());
        newData.setMimeType(getMimeType());
        newData.setVersion(getObjVersion());
        newData.setDescription(getDescription());
        newData.setContentSize(getContentSize().longValue());
        newData.setAllowedOperations(getAllowedOperations());
        return newData;
    }

    /**
     * Every field is copied except the id, which stays as set on this entity.
     */
    @Override
    public void fromModel(ResourceElement model) {
        setCategoryId(model.getResourceElementCategoryId());
        setName(model.getName());
        setMimeType(model.getMimeType());
        setObjVersion(model.getVersion());
        setDescription(model.getDescription());
        setContentSize(new BigDecimal(model.getContentSize()));
        setAllowedOperations(model.getAllowedOperations());
    }

    /**
     * Uses a fresh random UUID string as the id, so each call yields a distinct id.
     */
    public static VmoResourceelement newInstance() {
        return newInstance(UUID.randomUUID().toString());
    }

    /**
     * Returns an element with only its id set, so category, name, MIME type and content size still
     * need values before validation. Nothing here checks the id for null or for duplicates.
     */
    public static VmoResourceelement newInstance(String id) {
        VmoResourceelement resourceelement = new VmoResourceelement();
        resourceelement.setId(id);
        return resourceelement;
    }
}
