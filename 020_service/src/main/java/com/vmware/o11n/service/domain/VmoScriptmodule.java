/*
 * Persists script module metadata in vmo_scriptmodule and converts it to and from the ScriptModule
 * model. Three numeric flags are held as single-digit BigDecimal columns and cross to the model as
 * ints: toModel calls intValue, and fromModel wraps the int in a new BigDecimal. Some fields carry
 * different names on the model, so xmlParameter, returnType and objVersion map to the
 * XmlParameterString, ResultType and Version properties.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.ScriptModule;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vmo_scriptmodule")
@DunesName(value = "ScriptModule")
public class VmoScriptmodule extends AbstractVcoIdAwarePersistable implements ModelAware<ScriptModule> {
	
	/**
	 * Every new instance gets a fresh random UUID string as its id, including one created only to
	 * be filled by fromModel, since fromModel never sets the id. Code that must keep an existing
	 * id has to call setId after construction.
	 */
	public VmoScriptmodule() {
		setId(UUID.randomUUID().toString());
	}

	@Column(length = 100, name = "scriptmodulecategoryid")
	@NotNull
	private String scriptModuleCategoryId;

	@Column(length = 100, name = "name")
	@NotNull
	private String name;

	@Column(name = "xmlparameter")
	private String xmlParameter;

	@Column(length = 100, name = "returntype")
	private String returnType;

	/**
	 * Precision 1 and scale 0 make this a one-digit integer column, so only values from -9 to 9
	 * fit; the same holds for objLocked and actionPurpose.
	 */
	@Column(precision = 1, scale = 0, name = "scriptmode")
	@NotNull
	private BigDecimal scriptMode;

	@Column(length = 20, name = "objversion")
	private String objVersion;

	@Column(length = 1024, name = "description")
	private String description;

	@Column(length = 30, name = "allowedoperations")
	private String allowedOperations;

	@Column(precision = 1, scale = 0, name = "objlocked")
	@NotNull
	private BigDecimal objLocked;

	@Column(precision = 1, scale = 0, name = "actionpurpose")
	@NotNull
	private BigDecimal actionPurpose;

	/**
	 * @return the scriptModuleCategoryId
	 */
	public String getScriptModuleCategoryId() {
		return scriptModuleCategoryId;
	}

	/**
	 * @param scriptModuleCategoryId the scriptModuleCategoryId to set
	 */
	public void setScriptModuleCategoryId(String scriptModuleCategoryId) {
		this.scriptModuleCategoryId = scriptModuleCategoryId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the xmlParameter
	 */
	public String getXmlParameter() {
		return xmlParameter;
	}

	/**
	 * @param xmlParameter the xmlParameter to set
	 */
	public void setXmlParameter(String xmlParameter) {
		this.xmlParameter = xmlParameter;
	}

	/**
	 * @return the returnType
	 */
	public String getReturnType() {
		return returnType;
	}

	/**
	 * @param returnType the returnType to set
	 */
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	/**
	 * @return the scriptMode
	 */
	public BigDecimal getScriptMode() {
		return scriptMode;
	}

	/**
	 * @param scriptMode the scriptMode to set
	 */
	public void setScriptMode(BigDecimal scriptMode) {
		this.scriptMode = scriptMode;
	}

	/**
	 * @return the objVersion
	 */
	public String getObjVersion() {
		return objVersion;
	}

	/**
	 * @param objVersion the objVersion to set
	 */
	public void setObjVersion(String objVersion) {
		this.objVersion = objVersion;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the allowedOperations
	 */
	public String getAllowedOperations() {
		return allowedOperations;
	}

	/**
	 * @param allowedOperations the allowedOperations to set
	 */
	public void setAllowedOperations(String allowedOperations) {
		this.allowedOperations = allowedOperations;
	}

	/**
	 * @return the objLocked
	 */
	public BigDecimal getObjLocked() {
		return objLocked;
	}

	/**
	 * @param objLocked the objLocked to set
	 */
	public void setObjLocked(BigDecimal objLocked) {
		this.objLocked = objLocked;
	}

	/**
	 * @return the actionPurpose
	 */
	public BigDecimal getActionPurpose() {
		return actionPurpose;
	}

	/**
	 * @param actionPurpose the actionPurpose to set
	 */
	public void setActionPurpose(BigDecimal actionPurpose) {
		this.actionPurpose = actionPurpose;
	}

	@Override
	public ScriptModule toModel() {
		final ScriptModule newScriptModuleData = new ScriptModule(getId());
		newScriptModuleData.setScriptModuleCategoryId(getScriptModuleCategoryId());
		newScriptModuleData.setName(getName());
		// The model's XmlParameterString and ResultType properties receive this entity's
		// xmlParameter and returnType, and fromModel reads them back from the same properties.
		newScriptModuleData.setXmlParameterString(getXmlParameter());
		newScriptModuleData.setResultType(getReturnType());
		// Requires scriptMode to be set, because intValue on a null field throws
		// NullPointerException; the same applies to objLocked and actionPurpose below. For
		// example, a stored BigDecimal 1 becomes mode 1.
		newScriptModuleData.setMode(getScriptMode().intValue());
		newScriptModuleData.setVersion(getObjVersion());
		newScriptModuleData.setDescription(getDescription());
		newScriptModuleData.setAllowedOperations(getAllowedOperations());
		newScriptModuleData.setLockedAsInt(getObjLocked().intValue());
		newScriptModuleData.setActionPurpose(getActionPurpose().intValue());
		return newScriptModuleData;
	}

	@Override
	public void fromModel(ScriptModule model) {
		setScriptModuleCategoryId(model.getScriptModuleCategoryId());
		setName(model.getName());
		setXmlParameter(model.getXmlParameterString());
		setReturnType(model.getResultType());
		// new BigDecimal(int) is exact, so mode 2 is stored as 2; a model value of 10 or more
		// would not fit the one-digit column.
		setScriptMode(new BigDecimal(model.getMode()));
		setObjVersion(model.getVersion());
		setDescription(model.getDescription());
		setAllowedOperations(model.getAllowedOperations());
		// The lock flag crosses as an int through getLockedAsInt, mirroring setLockedAsInt in
		// toModel.
		setObjLocked(new BigDecimal(model.getLockedAsInt()));
		setActionPurpose(new BigDecimal(model.getActionPurpose()));
	}
}
