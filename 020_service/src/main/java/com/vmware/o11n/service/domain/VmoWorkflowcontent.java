/*
 * Holds the XML body of a workflow in its own row of vmo_workflowcontent, linked by the workflow's
 * id string, together with an owner string. It converts that row to and from the WorkflowContent
 * model. toModel hands this entity's id to the model constructor and copies the three fields.
 * fromModel copies the same three fields back and leaves the id alone.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.WorkflowContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vmo_workflowcontent")
@DunesName("WorkflowContent")
public class VmoWorkflowcontent extends AbstractVcoPersistable implements ModelAware<WorkflowContent> {

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public String getObfuscationOwner() {
        return obfuscationOwner;
    }

    public void setObfuscationOwner(String obfuscationOwner) {
        this.obfuscationOwner = obfuscationOwner;
    }

    /**
     * Required, up to 100 characters. It holds the id of the workflow this content belongs to.
     */
    @Column(name = "workflowid", length = 100)
    @NotNull
    private String workflowId;

    /**
     * No length is declared. The XML body is copied as an unparsed string in both directions.
     */
    @Column(name = "xmlcontent")
    private String xmlContent;

    /**
     * Optional, up to 50 characters. Both conversions pass it through unchanged.
     */
    @Column(name = "obfuscationowner", length = 50)
    private String obfuscationOwner;

    @Override
    public WorkflowContent toModel() {
        WorkflowContent newWorkflowContentData = new WorkflowContent(this.getId());
        newWorkflowContentData.setWorkflowId(getWorkflowId());
        newWorkflowContentData.setXmlContent(getXmlContent());
        newWorkflowContentData.setObfuscationOwner(getObfuscationOwner());

        return newWorkflowContentData;
    }

    @Override
    public void fromModel(WorkflowContent model) {
        setWorkflowId(model.getWorkflowId());
        setXmlContent(model.getXmlContent());
        setObfuscationOwner(model.getObfuscationOwner());
    }
}
