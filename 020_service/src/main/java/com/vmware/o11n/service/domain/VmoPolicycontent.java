/*
 * Maps one row of the vmo_policycontent table to a JPA entity that holds a policy's XML content
 * plus one more short string column. toModel and fromModel copy all three fields to and from
 * PolicyContent. The policyId column maps to the model's parentObjectId in both directions, so the
 * link to the owning policy has a different name on each side. The entity's id goes into the
 * model's constructor and is never changed by fromModel.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.PolicyContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="vmo_policycontent")
@DunesName("PolicyContent")
@SuppressWarnings("serial")
public class VmoPolicycontent extends AbstractVcoPersistable implements ModelAware<PolicyContent> {

	/**
	 * Id of the policy this content belongs to; the model calls it parentObjectId.
	 */
	@Column(name = "policyid", length = 100)
    @NotNull
	private String policyId;

	@Column(name = "xmlcontent")
	private String xmlContent;

	@Column(name = "obfuscationowner", length = 50)
	private String obfuscationOwner;

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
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
	 * The model is created with this entity's id, so the same id is used on both sides.
	 */
	@Override
    public PolicyContent toModel() {
        PolicyContent newPolicyContentData = new PolicyContent(getId());
        newPolicyContentData.setParentObjectId(getPolicyId());
        newPolicyContentData.setXmlContent(getXmlContent());
        newPolicyContentData.setObfuscationOwner(getObfuscationOwner());
		return newPolicyContentData;
    }

    @Override
    public void fromModel(PolicyContent model) {
        setPolicyId(model.getParentObjectId());
        setXmlContent(model.getXmlContent());
        setObfuscationOwner(model.getObfuscationOwner());
    }
}
