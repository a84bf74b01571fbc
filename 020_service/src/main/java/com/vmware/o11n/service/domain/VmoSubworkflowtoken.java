package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.util.EncryptHelper;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Persistent form of a sub-workflow token; converts to and from the SubWorkflowToken model.
 */
@Entity
@Table(name = "vmo_subworkflowtoken")
@DunesName(value = "SubWorkflowToken")
public class VmoSubworkflowtoken extends AbstractVcoPersistable implements ModelAware<SubWorkflowToken> {

	@Column(length = 100, name = "workflowid")
	@NotNull
	private String workflowId;

	@Column(length = 100, name = "workflowtokenid")
	@NotNull
	private String workflowTokenId;

	/**
	 * Column name is abbreviated; the model property is parentWorkflowTokenId.
	 */
	@Column(length = 100, name = "parentwftokenid")
	@NotNull
	private String parentWfTokenId;

	@Column(length = 50, name = "itemname")
	@NotNull
	private String itemName;

	@Column(length = 255, name = "serveruri")
	private String serverUri;

	@Column(length = 20, name = "globalstate")
	@NotNull
	private String globalState;

	@Column(length = 50, name = "runningusername")
	@NotNull
	private String runningUserName;

	/**
	 * As in VmoTask, fromModel stores the encrypted form and toModel decrypts it.
	 */
	@Column(length = 100, name = "runningpassword")
	@NotNull
	private String runningPassword;

	/**
	 * @return the workflowId
	 */
	public String getWorkflowId() {
		return workflowId;
	}

	/**
	 * @param workflowId the workflowId to set
	 */
	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	/**
	 * @return the workflowTokenId
	 */
	public String getWorkflowTokenId() {
		return workflowTokenId;
	}

	/**
	 * @param workflowTokenId the workflowTokenId to set
	 */
	public void setWorkflowTokenId(String workflowTokenId) {
		this.workflowTokenId = workflowTokenId;
	}

	/**
	 * @return the parentWfTokenId
	 */
	public String getParentWfTokenId() {
		return parentWfTokenId;
	}

	/**
	 * @param parentWfTokenId the parentWfTokenId to set
	 */
	public void setParentWfTokenId(String parentWfTokenId) {
		this.parentWfTokenId = parentWfTokenId;
	}

	/**
	 * @return the itemName
	 */
	public String getItemName() {
		return itemName;
	}

	/**
	 * @param itemName the itemName to set
	 */
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * @return the serverUri
	 */
	public String getServerUri() {
		return serverUri;
	}

	/**
	 * @param serverUri the serverUri to set
	 */
	public void setServerUri(String serverUri) {
		this.serverUri = serverUri;
	}

	/**
	 * @return the globalState
	 */
	public String getGlobalState() {
		return globalState;
	}

	/**
	 * @param globalState the globalState to set
	 */
	public void setGlobalState(String globalState) {
		this.globalState = globalState;
	}

	/**
	 * @return the runningUserName
	 */
	public String getRunningUserName() {
		return runningUserName;
	}

	/**
	 * @param runningUserName the runningUserName to set
	 */
	public void setRunningUserName(String runningUserName) {
		this.runningUserName = runningUserName;
	}

	/**
	 * @return the runningPassword
	 */
	public String getRunningPassword() {
		return runningPassword;
	}

	/**
	 * @param runningPassword the runningPassword to set
	 */
	public void setRunningPassword(String runningPassword) {
		this.runningPassword = runningPassword;
	}

	/**
	 * Every field is copied one-to-one with no conversion. serverUri is the only nullable column
	 * besides id.
	 */
	@Override
	public SubWorkflowToken toModel() {
		final SubWorkflowToken newSubWorkflowTokenData = new SubWorkflowToken(getId());
		newSubWorkflowTokenData.setWorkflowId(getWorkflowId());
		newSubWorkflowTokenData.setWorkflowTokenId(getWorkflowTokenId());
		newSubWorkflowTokenData.setParentWorkflowTokenId(getParentWfTokenId());
		newSubWorkflowTokenData.setServerUri(getServerUri());
		newSubWorkflowTokenData.setGlobalState(getGlobalState());
		newSubWorkflowTokenData.setItemName(getItemName());
		newSubWorkflowTokenData.setRunningUserName(getRunningUserName());
		newSubWorkflowTokenData.setRunningPassword(EncryptHelper.decrypt(getRunningPassword()));
		return newSubWorkflowTokenData;
	}

	@Override
	public void fromModel(SubWorkflowToken model) {
		setWorkflowId(model.getWorkflowId());
		setWorkflowTokenId(model.getWorkflowTokenId());
		setParentWfTokenId(model.getParentWorkflowTokenId());
		setServerUri(model.getServerUri());
		setGlobalState(model.getGlobalState());
		setItemName(model.getItemName());
		setRunningUserName(model.getRunningUserName());
		setRunningPassword(EncryptHelper.encrypt(model.getRunningPassword()));
	}
}
