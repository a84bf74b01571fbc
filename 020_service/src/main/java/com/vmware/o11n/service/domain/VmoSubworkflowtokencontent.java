/*
 * Persists the XML content of a sub-workflow token in vmo_subworkflowtokencontent, keyed to the
 * token by subWorkflowTokenId, and converts it to and from the SubWorkflowTokenContent model. The
 * xmlContent column carries what the model calls its XML attribute stacks, copied as the same
 * string in both directions. fromModel never touches the id.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.SubWorkflowTokenContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vmo_subworkflowtokencontent")
@DunesName(value = "SubWorkflowTokenContent")
public class VmoSubworkflowtokencontent extends AbstractVcoPersistable implements ModelAware<SubWorkflowTokenContent> {

	@Column(length = 100, name = "subworkflowtokenid")
	@NotNull
	private String subWorkflowTokenId;

	@Column(name = "xmlcontent")
	private String xmlContent;

	/**
	 * @return the subWorkflowTokenId
	 */
	public String getSubWorkflowTokenId() {
		return subWorkflowTokenId;
	}

	/**
	 * @param subWorkflowTokenId the subWorkflowTokenId to set
	 */
	public void setSubWorkflowTokenId(String subWorkflowTokenId) {
		this.subWorkflowTokenId = subWorkflowTokenId;
	}

	/**
	 * @return the xmlContent
	 */
	public String getXmlContent() {
		return xmlContent;
	}

	/**
	 * @param xmlContent the xmlContent to set
	 */
	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	/**
	 * Builds the model with this entity's id, so the model and the row share one key.
	 */
	@Override
	public SubWorkflowTokenContent toModel() {
		final SubWorkflowTokenContent newSubWorkflowTokenContentData = new SubWorkflowTokenContent(getId());
		newSubWorkflowTokenContentData.setSubWorkflowTokenId(getSubWorkflowTokenId());
		// The string goes over unparsed; toModel and fromModel only rename it between xmlContent
		// and xmlAttributeStacks.
		newSubWorkflowTokenContentData.setXmlAttributeStacks(getXmlContent());
		return newSubWorkflowTokenContentData;
	}

	@Override
	public void fromModel(SubWorkflowTokenContent model) {
		setSubWorkflowTokenId(model.getSubWorkflowTokenId());
		setXmlContent(model.getXmlAttributeStacks());
	}
}
