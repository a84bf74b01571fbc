/*
 * Persists the script body of a script module in vmo_scriptmodulecontent, linked to its module by
 * scriptModuleId, and converts it to and from the ScriptModuleContent model. toModel builds the
 * model with this entity's id and copies three fields out. fromModel copies the same three fields
 * back and leaves the id alone.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.ScriptModuleContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vmo_scriptmodulecontent")
@DunesName(value = "ScriptModuleContent")
public class VmoScriptmodulecontent extends AbstractVcoPersistable implements ModelAware<ScriptModuleContent> {

	@Column(length = 100, name = "scriptmoduleid")
	@NotNull
	private String scriptModuleId;

	/**
	 * Holds what the model calls its script: toModel passes it to setScript, and fromModel reads
	 * it from getScript.
	 */
	@Column(name = "xmlcontent")
	private String xmlContent;

	@Column(length = 50, name = "obfuscationowner")
	private String obfuscationOwner;

	/**
	 * @return the scriptModuleId
	 */
	public String getScriptModuleId() {
		return scriptModuleId;
	}

	/**
	 * @param scriptModuleId the scriptModuleId to set
	 */
	public void setScriptModuleId(String scriptModuleId) {
		this.scriptModuleId = scriptModuleId;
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
	 * @return the obfuscationOwner
	 */
	public String getObfuscationOwner() {
		return obfuscationOwner;
	}

	/**
	 * @param obfuscationOwner the obfuscationOwner to set
	 */
	public void setObfuscationOwner(String obfuscationOwner) {
		this.obfuscationOwner = obfuscationOwner;
	}

	@Override
	public ScriptModuleContent toModel() {
		// The model is keyed by this entity's id, so a model built from an unsaved entity carries
		// whatever getId returns at that moment.
		final ScriptModuleContent newScriptModuleContentData = new ScriptModuleContent(getId());
		newScriptModuleContentData.setScriptModuleId(getScriptModuleId());
		newScriptModuleContentData.setScript(getXmlContent());
		newScriptModuleContentData.setObfuscationOwner(getObfuscationOwner());
		return newScriptModuleContentData;
	}

	@Override
	public void fromModel(ScriptModuleContent model) {
		setScriptModuleId(model.getScriptModuleId());
		setXmlContent(model.getScript());
		setObfuscationOwner(model.getObfuscationOwner());
	}
}
