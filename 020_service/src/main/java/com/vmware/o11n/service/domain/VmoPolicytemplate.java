/*
 * Maps one row of the vmo_policytemplate table to a JPA entity and copies a template's category
 * id, name, type, version string, description and allowed operations to and from the
 * PolicyTemplate model. It extends AbstractVcoIdAwarePersistable and offers newInstance factories
 * that set the id up front, either from a given id or from a random UUID. The id travels only
 * outward, through the model's constructor; fromModel never changes it.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.PolicyTemplate;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="vmo_policytemplate")
@DunesName("PolicyTemplate")
@SuppressWarnings("serial")
public class VmoPolicytemplate extends AbstractVcoIdAwarePersistable implements ModelAware<PolicyTemplate> {

	@Column(name = "policytemplatecategoryid", length = 100)
    @NotNull
    private String policyTemplateCategoryId;

	@Column(name = "name", length = 100)
    @NotNull
    private String name;

	/**
	 * One-digit column that the model calls type. toModel reads it with intValue, so it must be
	 * set before conversion or a NullPointerException follows.
	 */
	@Column(name = "policytype", precision = 1, scale = 0)
    @NotNull
    private BigDecimal policyType;

	/**
	 * A free string of up to 20 characters that maps to the model's version property; it is not a
	 * JPA version counter.
	 */
	@Column(name = "objversion", length = 20)
    private String objVersion;

	@Column(name = "description", length = 1024)
    private String description;

	@Column(name = "allowedoperations", length = 30)
    private String allowedOperations;

	public String getPolicyTemplateCategoryId() {
		return policyTemplateCategoryId;
	}

	public void setPolicyTemplateCategoryId(String policyTemplateCategoryId) {
		this.policyTemplateCategoryId = policyTemplateCategoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPolicyType() {
		return policyType;
	}

	public void setPolicyType(BigDecimal policyType) {
		this.policyType = policyType;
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
	 * Column names differ from the model on two fields: policyType becomes type and objVersion
	 * becomes version.
	 */
	@Override
    public PolicyTemplate toModel() {
        PolicyTemplate newPolicyTemplateData = new PolicyTemplate(getId());
        newPolicyTemplateData.setPolicyTemplateCategoryId(getPolicyTemplateCategoryId());
        newPolicyTemplateData.setName(getName());
        newPolicyTemplateData.setType(getPolicyType().intValue());
        newPolicyTemplateData.setVersion(getObjVersion());
        newPolicyTemplateData.setDescription(getDescription());
        newPolicyTemplateData.setAllowedOperations(getAllowedOperations());
        return newPolicyTemplateData;
    }

    @Override
    public void fromModel(PolicyTemplate model) {
        setPolicyTemplateCategoryId(model.getPolicyTemplateCategoryId());
        setName(model.getName());
        setPolicyType(new BigDecimal(model.getType()));
        setObjVersion(model.getVersion());
        setDescription(model.getDescription());
        setAllowedOperations(model.getAllowedOperations());
    }

    /**
     * Uses a random UUID string as the id, 36 characters in five hyphen-separated hex groups, so
     * repeated calls get distinct ids.
     */
    public static VmoPolicytemplate newInstance() {
        return newInstance(UUID.randomUUID().toString());
    }

    public static VmoPolicytemplate newInstance(String id) {
        VmoPolicytemplate policytemplate = new VmoPolicytemplate();
        policytemplate.setId(id);
        return policytemplate;
    }
}
