/*
 * JPA entity for one row of the vmo_workflowtoken table, holding a workflow token's stacks,
 * states, dates, title and run-as credentials as plain columns. toModel builds a WorkflowToken
 * with this row's id and copies every column into it, and fromModel copies the model's values back
 * into the columns. The running password crosses the boundary transformed: fromModel passes it
 * through EncryptHelper.encrypt before storing, and toModel passes the stored value through
 * EncryptHelper.decrypt, so the column never receives the model's value unchanged.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.EncryptHelper;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "vmo_workflowtoken")
@DunesName("WorkflowToken")
public class VmoWorkflowtoken extends AbstractVcoPersistable implements ModelAware<WorkflowToken>{
	
	@Column(name = "taskid", length = 100)
	private String taskId;
	@Column(name = "wfexecutionstack", length = 1024)
	@NotNull
	private String wfExecutionStack;
	@Column(name = "itemnamestack", length = 1024)
	@NotNull
	private String itemNameStack;
	/**
	 * Nullable and twice the length of the other stack columns; fromModel fills it from the
	 * model's encoded display name stack.
	 */
	@Column(name = "itemdisplaynamestack", length = 2048)
	private String itemDisplayNameStack;
	@Column(name = "itemstackfordisplay", length = 1024)
	@NotNull
	private String itemStackForDisplay;
	/**
	 * Length 20 means any state string stored here must fit in 20 characters.
	 */
	@Column(name = "currentitemstate", length = 20)
	@NotNull
	private String currentItemState;
	@Column(name = "globalstate", length = 20)
	@NotNull
	private String globalState;
	@Column(name = "businessstate", length = 100)
	private String businessState;
	/**
	 * TIMESTAMP keeps both date and time in the column; the "M-" format style only affects Spring
	 * formatting, rendering a medium date with the time omitted.
	 */
	@Column(name = "startdate")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date startDate;
	@Column(name = "enddate")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date endDate;

	@Column(name = "title", length = 100)
	@NotNull
	private String title;
	@Column(name = "runningusername", length = 50)
	@NotNull
	private String runningUserName;
	
	/**
	 * Not null, so a model without a running password fails validation on save. As in VmoTask,
	 * fromModel stores the encrypted form and toModel decrypts it.
	 */
	@Column(name = "runningpassword", length = 100)
	@NotNull
	private String runningPassword;
	@Column(name = "runninginstanceid", length = 100)
	private String runningInstanceId;
	
	/**
	 * Public no-argument constructor, as JPA needs to instantiate entities when loading rows.
	 */
	public VmoWorkflowtoken() {
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(final String taskId) {
		this.taskId = taskId;
	}

	public String getWfExecutionStack() {
		return wfExecutionStack;
	}

	public void setWfExecutionStack(final String wfExecutionStack) {
		this.wfExecutionStack = wfExecutionStack;
	}

	public String getItemNameStack() {
		return itemNameStack;
	}

	public void setItemNameStack(final String itemNameStack) {
		this.itemNameStack = itemNameStack;
	}

	public String getItemDisplayNameStack() {
		return itemDisplayNameStack;
	}

	public void setItemDisplayNameStack(final String itemDisplayNameStack) {
		this.itemDisplayNameStack = itemDisplayNameStack;
	}

	public String getItemStackForDisplay() {
		return itemStackForDisplay;
	}

	public void setItemStackForDisplay(final String itemStackForDisplay) {
		this.itemStackForDisplay = itemStackForDisplay;
	}

	public String getCurrentItemState() {
		return currentItemState;
	}

	public void setCurrentItemState(final String currentItemState) {
		this.currentItemState = currentItemState;
	}

	public String getGlobalState() {
		return globalState;
	}

	public void setGlobalState(final String globalState) {
		this.globalState = globalState;
	}

	public String getBusinessState() {
		return businessState;
	}

	public void setBusinessState(final String businessState) {
		this.businessState = businessState;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(final Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(final Date endDate) {
		this.endDate = endDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getRunningUserName() {
		return runningUserName;
	}

	public void setRunningUserName(final String runningUserName) {
		this.runningUserName = runningUserName;
	}

	public String getRunningPassword() {
		return runningPassword;
	}

	public void setRunningPassword(final String runningPassword) {
		this.runningPassword = runningPassword;
	}

	public String getRunningInstanceId() {
		return runningInstanceId;
	}

	public void setRunningInstanceId(final String runningInstanceId) {
		this.runningInstanceId = runningInstanceId;
	}

	@Override
	public WorkflowToken toModel() {
		// The model takes the identifier inherited from AbstractVcoPersistable, so the model and
		// the row share one id.
		final WorkflowToken newWorkflowTokenData = new WorkflowToken(getId());
		newWorkflowTokenData.setTaskId(getTaskId());
		newWorkflowTokenData.setWfExecutionStack(getWfExecutionStack());
		newWorkflowTokenData.setItemNameStack(getItemNameStack());
		newWorkflowTokenData.setItemDisplayNameStack(getItemDisplayNameStack());
		newWorkflowTokenData.setItemStackForDisplay(getItemStackForDisplay());
		newWorkflowTokenData.setCurrentItemState(getCurrentItemState());
		newWorkflowTokenData.setGlobalState(getGlobalState());
		newWorkflowTokenData.setBusinessState(getBusinessState());
		newWorkflowTokenData.setStartDate(getStartDate());
		newWorkflowTokenData.setEndDate(getEndDate());
		newWorkflowTokenData.setTitle(getTitle());
		newWorkflowTokenData.setRunningUserName(getRunningUserName());
		// Decrypts the stored password, the reverse of the encrypt call in fromModel.
		newWorkflowTokenData.setRunningPassword(EncryptHelper.decrypt(getRunningPassword()));
		newWorkflowTokenData.setRunningInstanceId(getRunningInstanceId());
		
		// Called only after every field has been copied, so each model returned from this entity
		// has had refreshUpdatedTime applied.
		newWorkflowTokenData.refreshUpdatedTime();
		
		return newWorkflowTokenData;
	}

	@Override
	public void fromModel(final WorkflowToken model) {
		// The id is never copied from the model; the entity keeps whatever id its persistable base
		// already holds.
		setTaskId(model.getTaskId());
		setWfExecutionStack(model.getWfExecutionStack());
		setItemNameStack(model.getItemNameStack());
		// Stores the model's encoded form of the display name stack; toModel hands this stored
		// value back through setItemDisplayNameStack.
		setItemDisplayNameStack(model.getItemDisplayNameStackEncoded());
		setItemStackForDisplay(model.getItemStackForDisplay());
		setCurrentItemState(model.getCurrentItemState());
		setGlobalState(model.getGlobalState());
		setBusinessState(model.getBusinessState());
		setStartDate(model.getStartDate());
		setEndDate(model.getEndDate());
		setTitle(model.getTitle());
		setRunningUserName(model.getRunningUserName());
		// Encrypts the model's password before it is stored.
		setRunningPassword(EncryptHelper.encrypt(model.getRunningPassword()));
		setRunningInstanceId(model.getRunningInstanceId());
		
	}

}
