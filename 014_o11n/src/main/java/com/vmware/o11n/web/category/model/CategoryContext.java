package com.vmware.o11n.web.category.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request body for creating a category: its type, name and description.
 */
@XmlRootElement(name = "category-context")
@XmlAccessorType(XmlAccessType.FIELD)
public class CategoryContext {

    /**
     * required = true only marks these elements as required in the JAXB schema; unmarshalling
     * without a schema does not reject a body that lacks them, so the fields can still be null.
     */
    @XmlElement(name = "category-type", required = true)
    private WsCategory.CategoryType categoryType;

    @XmlElement(name = "name", required = true)
    private String name;

    @XmlElement(name = "description")
    private String description;

    public WsCategory.CategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(WsCategory.CategoryType categoryType) {
        this.categoryType = categoryType;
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
}
