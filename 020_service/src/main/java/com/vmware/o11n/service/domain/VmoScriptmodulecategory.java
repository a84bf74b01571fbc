package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.ScriptModuleCategory;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * JPA entity of the vmo_scriptmodulecategory table. A module (category) of actions, found by its name.
 */
@Entity
@Table(name = "vmo_scriptmodulecategory")
@DunesName("ScriptModuleCategory")
@SuppressWarnings("serial")
public class VmoScriptmodulecategory extends AbstractVcoPersistable implements ModelAware<ScriptModuleCategory> {

    /**
     * Required, at most 100 characters. There is no parent column, so modules do not nest.
     */
    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    @Column(name = "description", length = 1024)
    private String description;

    @Column(name = "allowedoperations", length = 30)
    private String allowedOperations;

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
     * The model takes the entity id in its constructor; only name, description and allowed
     * operations are mapped.
     */
    @Override
    public ScriptModuleCategory toModel() {
        ScriptModuleCategory model = new ScriptModuleCategory(getId());
        model.setName(getName());
        model.setDescription(getDescription());
        model.setAllowedOperations(getAllowedOperations());
        return model;
    }

    /**
     * The id is not taken from the model, so an existing row keeps its own id.
     */
    @Override
    public void fromModel(ScriptModuleCategory model) {
        setName(model.getName());
        setDescription(model.getDescription());
        setAllowedOperations(model.getAllowedOperations());
    }
}
