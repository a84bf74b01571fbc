/*
 * Stores the XML content of a workflow input, linked by the input's id string, and converts it to
 * and from WorkflowInputContent. The column value is exchanged with the model only through its
 * encrypted-content accessors. The entity therefore holds exactly the string the model reports as
 * encrypted, and performs no encryption or decryption itself.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.WorkflowInputContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vmo_workflowinputcontent")
@DunesName("WorkflowInputContent")
public class VmoWorkflowinputcontent extends AbstractVcoPersistable implements ModelAware<WorkflowInputContent> {

    public String getWorkflowInputId() {
        return workflowInputId;
    }

    public void setWorkflowInputId(String workflowInputId) {
        this.workflowInputId = workflowInputId;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    /**
     * Required, up to 100 characters. It holds the id of the workflow input this content belongs
     * to.
     */
    @Column(name = "workflowinputid", length = 100)
    @NotNull
    private String workflowInputId;

    /**
     * toModel passes whatever is stored here to setEncryptedXmlContent unchanged.
     */
    @Column(name = "xmlcontent")
    private String xmlContent;

    @Override
    public WorkflowInputContent toModel() {
        WorkflowInputContent newWorkflowInputContentData = new WorkflowInputContent(getId());
        newWorkflowInputContentData.setWorkflowInputId(getWorkflowInputId());
        newWorkflowInputContentData.setEncryptedXmlContent(getXmlContent());

        return newWorkflowInputContentData;
    }

    @Override
    public void fromModel(WorkflowInputContent model) {
        setWorkflowInputId(model.getWorkflowInputId());
        // Reads the model's encrypted form, not any plain XML, so the column never receives
        // decrypted content from this mapping.
        setXmlContent(model.getEncryptedXmlContent());
    }
}
