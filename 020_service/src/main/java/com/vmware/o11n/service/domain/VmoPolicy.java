/*
 * Maps one row of the vmo_policy table to a JPA entity and converts it to and from the Policy
 * model. Type, start mode, priority, sealed and locked are kept as one-digit BigDecimal columns
 * and turned into ints at that boundary. The running password is stored encrypted: fromModel
 * encrypts the model's plain value with EncryptHelper, and toModel decrypts it again. A JPA
 * version column guards concurrent updates, and both conversions carry it across.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.Policy;
import ch.dunes.util.EncryptHelper;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

@Entity
@Table(name="vmo_policy")
@DunesName("Policy")
@SuppressWarnings("serial")
public class VmoPolicy extends AbstractVcoPersistable implements ModelAware<Policy> {

	/**
	 * JPA optimistic-lock counter, which the provider raises on each update; an update from an
	 * entity whose version no longer matches the row is rejected.
	 */
	@Version
	private int version;

	@Column(name = "holderid", length = 100)
    @NotNull
	private String holderId;

	@Column(name = "policytemplateid", length = 100)
	private String policyTemplateId;

	@Column(name = "name", length = 100)
    @NotNull
	private String name;

	@Column(name = "objectname", length = 50)
    @NotNull
	private String objectName;

	@Column(name = "description", length = 1024)
	private String description;

	/**
	 * policyType, startMode, priority, sealed and objLocked all use one-digit columns, so they
	 * hold single-digit values. The conversions below read them with intValue and write them with
	 * new BigDecimal.
	 */
	@Column(name = "policytype", precision = 1, scale = 0)
    @NotNull
	private BigDecimal policyType;

	@Column(name = "startmode", precision = 1, scale = 0)
    @NotNull
	private BigDecimal startMode;

	@Column(name = "priority", precision = 1, scale = 0)
    @NotNull
	private BigDecimal priority;

	@Column(name = "runningusername", length = 50)
    @NotNull
	private String runningUserName;

	/**
	 * Holds the form produced by EncryptHelper.encrypt in fromModel, not the plain text. toModel
	 * decrypts whatever is here, so a value written directly through setRunningPassword must
	 * already be in encrypted form.
	 */
	@Column(name = "runningpassword", length = 100)
    @NotNull
	private String runningPassword;

	@Column(name = "runninginstanceid", length = 100)
	private String runningInstanceId;

	@Column(name = "sealed", precision = 1, scale = 0)
    @NotNull
	private BigDecimal sealed;

	@Column(name = "allowedoperations", length = 30)
	private String allowedOperations;

	@Column(name = "objlocked", precision = 1, scale = 0)
    @NotNull
	private BigDecimal objLocked;

	/**
	 * New entities start as "stopped". fromModel does not copy state, so this default, or the
	 * value loaded from the row, stays until setState is called.
	 */
	@Column(name = "state", length = 10)
    @NotNull
	private String state = "stopped";

	public String getHolderId() {
		return holderId;
	}

	public void setHolderId(String holderid) {
		this.holderId = holderid;
	}

	public String getPolicyTemplateId() {
		return policyTemplateId;
	}

	public void setPolicyTemplateId(String policytemplateid) {
		this.policyTemplateId = policytemplateid;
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

	public void setObjectName(String objectname) {
		this.objectName = objectname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getPolicyType() {
		return policyType;
	}

	public void setPolicyType(BigDecimal policytype) {
		this.policyType = policytype;
	}

	public BigDecimal getStartMode() {
		return startMode;
	}

	public void setStartMode(BigDecimal startmode) {
		this.startMode = startmode;
	}

	public BigDecimal getPriority() {
		return priority;
	}

	public void setPriority(BigDecimal priority) {
		this.priority = priority;
	}

	public String getRunningUserName() {
		return runningUserName;
	}

	public void setRunningUserName(String runningusername) {
		this.runningUserName = runningusername;
	}

	/**
	 * Returns the stored encrypted value; toModel gives the decrypted password.
	 */
	public String getRunningPassword() {
		return runningPassword;
	}

	public void setRunningPassword(String runningpassword) {
		this.runningPassword = runningpassword;
	}

	public BigDecimal getSealed() {
		return sealed;
	}

	public void setSealed(BigDecimal sealed) {
		this.sealed = sealed;
	}

	public String getAllowedOperations() {
		return allowedOperations;
	}

	public void setAllowedOperations(String allowedoperations) {
		this.allowedOperations = allowedoperations;
	}

	public BigDecimal getObjLocked() {
		return objLocked;
	}

	public void setObjLocked(BigDecimal objlocked) {
		this.objLocked = objlocked;
	}

	public String getRunningInstanceId() {
		return runningInstanceId;
	}

	public void setRunningInstanceId(String runningInstanceId) {
		this.runningInstanceId = runningInstanceId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Builds a Policy with this entity's id and every field, including state, and decrypts the
	 * password on the way. Each one-digit column is read with intValue, so a null in any of them
	 * throws NullPointerException. objLocked is handed over through setLockedAsInt.
	 */
	@Override
    public Policy toModel() {
		Policy newPolicyData = new Policy(getId());
		newPolicyData.setVersion(getVersion());
		newPolicyData.setHolderId(getHolderId());
		newPolicyData.setPolicyTemplateId(getPolicyTemplateId());
		newPolicyData.setName(getName());
		newPolicyData.setObjectName(getObjectName());
		newPolicyData.setDescription(getDescription());
		newPolicyData.setType(getPolicyType().intValue());
		newPolicyData.setStartMode(getStartMode().intValue());
		newPolicyData.setPriority(getPriority().intValue());
		newPolicyData.setRunningUserName(getRunningUserName());
		newPolicyData.setRunningPassword(EncryptHelper.decrypt(getRunningPassword()));
		newPolicyData.setSealed(getSealed().intValue());
		newPolicyData.setAllowedOperations(getAllowedOperations());
		newPolicyData.setLockedAsInt(getObjLocked().intValue());
		newPolicyData.setRunningInstanceId(getRunningInstanceId());
		newPolicyData.setState(getState());
		return newPolicyData;
    }

    /**
     * Copies the model into this entity except its id and its state, and encrypts the running
     * password before storing it. Each int from the model becomes a BigDecimal for a one-digit
     * column, so the model's values should be single digits to fit.
     */
    @Override
    public void fromModel(Policy model) {
        setVersion(model.getVersion());
        setHolderId(model.getHolderId());
        setPolicyTemplateId(model.getPolicyTemplateId());
        setName(model.getName());
        setObjectName(model.getObjectName());
        setDescription(model.getDescription());
        setPolicyType(new BigDecimal(model.getType()));
        setStartMode(new BigDecimal(model.getStartMode()));
        setPriority(new BigDecimal(model.getPriority()));
        setRunningUserName(model.getRunningUserName());
        setRunningPassword(EncryptHelper.encrypt(model.getRunningPassword()));
        setSealed(new BigDecimal(model.getSealed()));
        setAllowedOperations(model.getAllowedOperations());
        setObjLocked(new BigDecimal(model.getLockedAsInt()));
        setRunningInstanceId(model.getRunningInstanceId());
    }
}
