package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.WorkflowCategory;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_workflowcategory table. A folder of workflows; parentcategoryid is null for a root folder.
 */
@Entity
@Table(name = "vmo_workflowcategory")
@DunesName("WorkflowCategory")
@SuppressWarnings("serial")
public class VmoWorkflowcategory extends AbstractVcoPersistable implements ModelAware<WorkflowCategory> {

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
     * At most 30 characters; copied to and from the model as it stands.
     */
    @Column(name = "allowedoperations", length = 30)
    private String allowedOperations;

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

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    /**
     * The model takes the entity id in its constructor; the parent id maps to the model's parent
     * workflow category id.
     */
    @Override
    public WorkflowCategory toModel() {
        WorkflowCategory model = new WorkflowCategory(getId());
        model.setParentWorkflowCategoryId(getParentCategoryId());
        model.setName(getName());
        model.setDescription(getDescription());
        model.setAllowedOperations(getAllowedOperations());
        return model;
    }

    /**
     * Copies every field but the id, so an existing row keeps its own id; a null parent keeps the
     * folder at the root.
     */
    @Override
    public void fromModel(WorkflowCategory model) {
        setParentCategoryId(model.getParentWorkflowCategoryId());
        setName(model.getName());
        setDescription(model.getDescription());
        setAllowedOperations(model.getAllowedOperations());
    }
}
