/*
 * Persists a workflow input record in vmo_workflowinput, with a JPA version column for optimistic
 * locking, and converts it to and from the WorkflowInput model. toModel builds a WorkflowInput
 * under this entity's id and copies each column, including the version and the creation timestamp.
 * fromModel copies the same fields back, except the id. Because the version also travels through
 * the model, a model carries the version it was read at back into the entity.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.WorkflowInput;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "vmo_workflowinput")
@DunesName("WorkflowInput")
public class VmoWorkflowinput extends AbstractVcoPersistable implements ModelAware<WorkflowInput> {

    public String getWorkflowTokenId() {
        return workflowTokenId;
    }

    public void setWorkflowTokenId(String workflowTokenId) {
        this.workflowTokenId = workflowTokenId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkflowItemName() {
        return workflowItemName;
    }

    public void setWorkflowItemName(String workflowItemName) {
        this.workflowItemName = workflowItemName;
    }

    public String getLdapGroupName() {
        return ldapGroupName;
    }

    public void setLdapGroupName(String ldapGroupName) {
        this.ldapGroupName = ldapGroupName;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public BigDecimal getInputState() {
        return inputState;
    }

    public void setInputState(BigDecimal inputState) {
        this.inputState = inputState;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRunningInstanceId() {
        return runningInstanceId;
    }

    public void setRunningInstanceId(String runningInstanceId) {
        this.runningInstanceId = runningInstanceId;
    }

    /**
     * fromModel uses this setter to carry the model's version into the entity.
     */
    public void setVersion(Long version) {
        this.version = version;
    }

    @Version
    public Long getVersion() {
        return version;
    }

    /**
     * Required, up to 100 characters, exchanged with the model's workflow token id.
     */
    @Column(name = "workflowtokenid", length = 100)
    @NotNull
    private String workflowTokenId;

    @Column(name = "name", length = 100)
    @NotNull
    private String name;

    @Column(name = "workflowItemName", length = 100)
    private String workflowItemName;

    @Column(name = "ldapgroupname", length = 1024)
    private String ldapGroupName;

    /**
     * Stored as a full date and time. The DateTimeFormat style "M-" makes Spring render the date
     * in medium style and leave out the time.
     */
    @Column(name = "creationdate")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationDate;

    /**
     * One digit with no fraction, so the model's int state must lie within -9 to 9 to fit.
     */
    @Column(name = "inputstate", precision = 1, scale = 0)
    @NotNull
    private BigDecimal inputState;

    @Column(name = "description", length = 1024)
    private String description;

    @Column(name = "runninginstanceid", length = 100)
    private String runningInstanceId;

    /**
     * Optimistic-lock counter that the persistence provider increments on each update. It is null
     * until it is assigned or the entity is first persisted.
     */
    @Version
    @Column(name = "version")
    private Long version;

    @Override
    public WorkflowInput toModel() {
        // A null inputState makes intValue throw NullPointerException. The other fields may be
        // null and are handed on as they are.
        WorkflowInput newWorkflowInputData = new WorkflowInput(getId());
        newWorkflowInputData.setWorkflowTokenId(getWorkflowTokenId());
        newWorkflowInputData.setName(getName());
        newWorkflowInputData.setWorkflowItemName(getWorkflowItemName());
        newWorkflowInputData.setLdapGroupName(getLdapGroupName());
        newWorkflowInputData.setCreationDate(getCreationDate());
        // Example: a stored BigDecimal 1 becomes state 1.
        newWorkflowInputData.setState(getInputState().intValue());
        newWorkflowInputData.setDescription(getDescription());
        newWorkflowInputData.setRunningInstanceId(getRunningInstanceId());
        // Passes the current lock version on to the model, which is null for an entity whose
        // version was never set.
        newWorkflowInputData.setVersion(getVersion());

        return newWorkflowInputData;
    }

    @Override
    public void fromModel(WorkflowInput model) {
        setWorkflowTokenId(model.getWorkflowTokenId());
        setName(model.getName());
        setWorkflowItemName(model.getWorkflowItemName());
        setLdapGroupName(model.getLdapGroupName());
        setCreationDate(model.getCreationDate());
        // new BigDecimal(int) is exact, so state 3 is stored as 3.
        setInputState(new BigDecimal(model.getState()));
        setDescription(model.getDescription());
        setRunningInstanceId(model.getRunningInstanceId());
        setVersion(model.getVersion());
    }
}
