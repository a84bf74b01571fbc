/*
 * Maps a workflow's descriptive row in vmo_workflow to and from the Workflow model. Each column
 * has a matching accessor pair, and toModel and fromModel copy the same ten fields in both
 * directions. The row id is handed to the Workflow constructor, and fromModel does not copy it
 * back. Two small whole-number columns are held as BigDecimal here and as int in the model,
 * converted on each crossing. newInstance returns an entity whose id is already assigned.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.Workflow;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vmo_workflow")
@DunesName("Workflow")
public class VmoWorkflow extends AbstractVcoIdAwarePersistable implements ModelAware<Workflow> {

    public String getWorkflowCategoryId() {
        return workflowCategoryId;
    }

    public void setWorkflowCategoryId(String workflowCategoryId) {
        this.workflowCategoryId = workflowCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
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

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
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

    public String getReferenceTypes() {
        return referenceTypes;
    }

    public void setReferenceTypes(String referenceTypes) {
        this.referenceTypes = referenceTypes;
    }

    public BigDecimal getRestartMode() {
        return restartMode;
    }

    public void setRestartMode(BigDecimal restartMode) {
        this.restartMode = restartMode;
    }

    public BigDecimal getObjLocked() {
        return objLocked;
    }

    public void setObjLocked(BigDecimal objLocked) {
        this.objLocked = objLocked;
    }

    /**
     * Required string of up to 100 characters, exchanged with the model's workflow category id.
     */
    @Column(name = "workflowcategoryid", length = 100)
    @NotNull
    private String workflowCategoryId;

    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    @Column(name = "objectname", length = 50)
    @NotNull
    private String objectName;

    @Column(name = "objversion", length = 20)
    private String objVersion;

    @Column(name = "description", length = 1024)
    private String description;

    @Column(name = "iconId", length = 100)
    private String iconId;

    @Column(name = "allowedoperations", length = 30)
    private String allowedOperations;

    @Column(name = "referencetypes")
    private String referenceTypes;

    /**
     * Two digits with no fraction, so values from -99 to 99 fit. The model holds this value as an
     * int.
     */
    @Column(name = "restartmode", precision = 2, scale = 0)
    @NotNull
    private BigDecimal restartMode;

    /**
     * Stored as a two-digit number and exchanged through the model's getLockedAsInt and
     * setLockedAsInt. For example, 1 in the model is stored as BigDecimal 1.
     */
    @Column(name = "objlocked", precision = 2, scale = 0)
    @NotNull
    private BigDecimal objLocked;

    @Override
    public Workflow toModel() {
        // A null restartMode or objLocked makes the intValue calls below throw
        // NullPointerException, so both must be set before conversion.
        Workflow newWorkflowData = new Workflow(getId());
        newWorkflowData.setWorkflowCategoryId(getWorkflowCategoryId());
        newWorkflowData.setName(getName());
        newWorkflowData.setObjectName(getObjectName());
        // The entity's objVersion becomes the model's version, and fromModel maps it back the same
        // way.
        newWorkflowData.setVersion(getObjVersion());
        newWorkflowData.setDescription(getDescription());
        newWorkflowData.setIconId(getIconId());
        newWorkflowData.setAllowedOperations(getAllowedOperations());
        newWorkflowData.setReferenceTypes(getReferenceTypes());
        newWorkflowData.setRestartMode(getRestartMode().intValue());
        newWorkflowData.setLockedAsInt(getObjLocked().intValue());

        return newWorkflowData;
    }

    @Override
    public void fromModel(final Workflow workflow) {
        setWorkflowCategoryId(workflow.getWorkflowCategoryId());
        setName(workflow.getName());
        setObjectName(workflow.getObjectName());
        setObjVersion(workflow.getVersion());
        setDescription(workflow.getDescription());
        setIconId(workflow.getIconId());
        setAllowedOperations(workflow.getAllowedOperations());
        setReferenceTypes(workflow.getReferenceTypes());
        // Exact int-to-BigDecimal conversion: restart mode 1 becomes BigDecimal 1 with scale 0.
        setRestartMode(new BigDecimal(workflow.getRestartMode()));
        setObjLocked(new BigDecimal(workflow.getLockedAsInt()));
    }

    /**
     * Unlike VmoWebview, there is no overload that takes an id. Each call assigns a new random
     * UUID string.
     */
    public static VmoWorkflow newInstance() {
        final VmoWorkflow workflow = new VmoWorkflow();
        workflow.setId(UUID.randomUUID().toString());

        return workflow;
    }

}
