/*
 * Persists a scheduled workflow task in vmo_task and converts it to and from the Task model. The
 * numeric state and restart mode are BigDecimal columns that cross to the model as ints, and three
 * dates are kept as full timestamps. The running password is held encrypted: fromModel encrypts it
 * with EncryptHelper before storing it, and toModel decrypts it on the way out. A @Version field
 * gives the row JPA optimistic locking, and fromModel copies the model's version in so that the
 * check uses the version the model carries.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.task.Task;
import ch.dunes.util.EncryptHelper;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "vmo_task")
@DunesName(value = "Task")
public class VmoTask extends AbstractVcoPersistable implements ModelAware<Task> {

	@Column(length = 100, name = "workflowid")
	@NotNull
	private String workflowId;

	@Column(length = 100, name = "name")
	@NotNull
	private String name;

	@Column(name = "xmlparameters")
	private String xmlParameters;

	@Column(name = "taskstate")
	@NotNull
	private BigDecimal taskState;

	/**
	 * TIMESTAMP keeps both date and time, and the "M-" style makes Spring format the date in
	 * medium style and leave out the time; recurrenceEndDate and lastExecutionDate are mapped the
	 * same way.
	 */
	@Column(name = "executiondate")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date executionDate;

	@Column(length = 100, name = "recurrencepattern")
	private String recurrencePattern;

	@Column(length = 50, name = "recurrencecycle")
	private String recurrenceCycle;

	@Column(name = "recurrenceenddate")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date recurrenceEndDate;

	@Column(name = "lastexecutiondate")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date lastExecutionDate;

	@Column(length = 50, name = "runningusername")
	@NotNull
	private String runningUserName;

	/**
	 * Holds the encrypted form written by fromModel, not the plain password. setRunningPassword
	 * stores its argument as given, so a direct caller must pass already encrypted text, or
	 * toModel will try to decrypt plain text.
	 */
	@Column(length = 100, name = "runningpassword")
	@NotNull
	private String runningPassword;

	/**
	 * One-digit integer column: precision 1 and scale 0 allow only -9 to 9.
	 */
	@Column(precision = 1, scale = 0, name = "restartmode")
	@NotNull
	private BigDecimal restartMode;

	@Column(length = 1024, name = "description")
	private String description;

	@Column(length = 100, name = "runninginstanceid")
	private String runningInstanceId;

	/**
	 * JPA increments this on each update and rejects an update whose version no longer matches the
	 * row with an OptimisticLockException.
	 */
	@Version
	@Column(name = "version")
	private Long version;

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
	 * @return the xmlParameters
	 */
	public String getXmlParameters() {
		return xmlParameters;
	}

	/**
	 * @param xmlParameters the xmlParameters to set
	 */
	public void setXmlParameters(String xmlParameters) {
		this.xmlParameters = xmlParameters;
	}

	/**
	 * @return the taskState
	 */
	public BigDecimal getTaskState() {
		return taskState;
	}

	/**
	 * @param taskState the taskState to set
	 */
	public void setTaskState(BigDecimal taskState) {
		this.taskState = taskState;
	}

	/**
	 * Convenience overload that wraps an int before delegating to the BigDecimal setter, so 3
	 * becomes BigDecimal 3.
	 */
	public void setTaskState(int state) {
		setTaskState(new BigDecimal(state));
	}

	/**
	 * @return the executionDate
	 */
	public Date getExecutionDate() {
		return executionDate;
	}

	/**
	 * @param executionDate the executionDate to set
	 */
	public void setExecutionDate(Date executionDate) {
		this.executionDate = executionDate;
	}

	/**
	 * @return the recurrencePattern
	 */
	public String getRecurrencePattern() {
		return recurrencePattern;
	}

	/**
	 * @param recurrencePattern the recurrencePattern to set
	 */
	public void setRecurrencePattern(String recurrencePattern) {
		this.recurrencePattern = recurrencePattern;
	}

	/**
	 * @return the recurrenceCycle
	 */
	public String getRecurrenceCycle() {
		return recurrenceCycle;
	}

	/**
	 * @param recurrenceCycle the recurrenceCycle to set
	 */
	public void setRecurrenceCycle(String recurrenceCycle) {
		this.recurrenceCycle = recurrenceCycle;
	}

	/**
	 * @return the recurrenceEndDate
	 */
	public Date getRecurrenceEndDate() {
		return recurrenceEndDate;
	}

	/**
	 * @param recurrenceEndDate the recurrenceEndDate to set
	 */
	public void setRecurrenceEndDate(Date recurrenceEndDate) {
		this.recurrenceEndDate = recurrenceEndDate;
	}

	/**
	 * @return the lastExecutionDate
	 */
	public Date getLastExecutionDate() {
		return lastExecutionDate;
	}

	/**
	 * @param lastExecutionDate the lastExecutionDate to set
	 */
	public void setLastExecutionDate(Date lastExecutionDate) {
		this.lastExecutionDate = lastExecutionDate;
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
	 * @return the restartMode
	 */
	public BigDecimal getRestartMode() {
		return restartMode;
	}

	/**
	 * @param restartMode the restartMode to set
	 */
	public void setRestartMode(BigDecimal restartMode) {
		this.restartMode = restartMode;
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
	 * @return the runningInstanceId
	 */
	public String getRunningInstanceId() {
		return runningInstanceId;
	}

	/**
	 * @param runningInstanceId the runningInstanceId to set
	 */
	public void setRunningInstanceId(String runningInstanceId) {
		this.runningInstanceId = runningInstanceId;
	}

	/**
	 * Setting the version by hand, as fromModel does, decides which row version the next update is
	 * checked against.
	 */
	public void setVersion(Long version) {
		this.version = version;
	}

	public Long getVersion() {
		return version;
	}

	@Override
	public Task toModel() {
		final Task newTaskData = new Task(getId());
		newTaskData.setWorkflowId(getWorkflowId());
		newTaskData.setName(getName());
		newTaskData.setXmlParameters(getXmlParameters());
		// taskState and restartMode must be non-null here, because intValue on a null BigDecimal
		// throws NullPointerException.
		newTaskData.setState(getTaskState().intValue());
		newTaskData.setExecutionDate(getExecutionDate());
		newTaskData.setRecurrencePattern(getRecurrencePattern());
		newTaskData.setRecurrenceCycle(getRecurrenceCycle());
		newTaskData.setRecurrenceEndDate(getRecurrenceEndDate());
		newTaskData.setLastExecutionDate(getLastExecutionDate());
		newTaskData.setRunningUserName(getRunningUserName());
		// Decrypts the stored password so the model holds plain text, the reverse of the encrypt
		// call in fromModel.
		newTaskData.setRunningPassword(EncryptHelper.decrypt(getRunningPassword()));
		newTaskData.setRestartMode(getRestartMode().intValue());
		newTaskData.setDescription(getDescription());
		newTaskData.setRunningInstanceId(getRunningInstanceId());
		// The version goes out with the model so that fromModel can write it back on the next
		// save.
		newTaskData.setVersion(getVersion());
		return newTaskData;
	}

	@Override
	public void fromModel(Task model) {
		setWorkflowId(model.getWorkflowId());
		setName(model.getName());
		setXmlParameters(model.getXmlParameters());
		setTaskState(model.getState());
		setExecutionDate(model.getExecutionDate());
		setRecurrencePattern(model.getRecurrencePattern());
		setRecurrenceCycle(model.getRecurrenceCycle());
		setRecurrenceEndDate(model.getRecurrenceEndDate());
		setLastExecutionDate(model.getLastExecutionDate());
		setRunningUserName(model.getRunningUserName());
		// Encrypts on the way in. Calling fromModel twice with the same model encrypts the model's
		// plain password each time, not the stored value, so the text is never encrypted twice.
		setRunningPassword(EncryptHelper.encrypt(model.getRunningPassword()));
		// new BigDecimal(int) is exact; a restart mode of 10 or more would exceed the one-digit
		// column.
		setRestartMode(new BigDecimal(model.getRestartMode()));
		setDescription(model.getDescription());
		setRunningInstanceId(model.getRunningInstanceId());
		// When this entity is then saved, a model carrying a version older than the row's makes
		// the update fail the optimistic check instead of overwriting newer data.
		setVersion(model.getVersion());
	}
}
