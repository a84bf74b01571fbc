/*
 * JAXB model of a task's editable data, reusing WsTask's nested enums and several of its element
 * names. Unlike WsTask, it does not extend Linkable and has no user, parameters or workflow. Its
 * recurrenceCycle has no default, so an absent element stays null. The Java field names differ
 * from WsTask's: executionDate and recurrenceEndDate map to the same recurrence-start-date and
 * recurrence-end-date elements that WsTask uses for its start and end dates.
 */
package com.vmware.o11n.web.task.model;

import com.vmware.o11n.web.UnsafeCharacterTrimmer;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(name = "taskData")
@XmlRootElement(name = "task-data")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsTaskData {

	/**
	 * Filtered by UnsafeCharacterTrimmer in both directions, as is description.
	 */
	@XmlElement(name = "name")
	@XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
	private String name;

	@XmlElement(name = "description")
	@XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
	private String description;

	@XmlElement(name = "state")
	private WsTask.TaskState state;

	/**
	 * Named executionDate in Java but read and written as recurrence-start-date.
	 */
	@XmlElement(name = "recurrence-start-date")
	private Date executionDate;

	@XmlElement(name = "recurrence-pattern")
	private String recurrencePattern;

	/**
	 * Null when the element is absent; there is no ONE_TIME default here.
	 */
	@XmlElement(name = "recurrence-cycle")
	private WsTask.RecurrenceCycle recurrenceCycle;

	@XmlElement(name = "recurrence-end-date")
	private Date recurrenceEndDate;

	@XmlElement(name = "start-mode")
	private WsTask.StartMode startMode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public WsTask.TaskState getState() {
		return state;
	}

	public void setState(WsTask.TaskState state) {
		this.state = state;
	}

	public Date getExecutionDate() {
		return executionDate;
	}

	public void setExecutionDate(Date executionDate) {
		this.executionDate = executionDate;
	}

	public String getRecurrencePattern() {
		return recurrencePattern;
	}

	public void setRecurrencePattern(String recurrencePattern) {
		this.recurrencePattern = recurrencePattern;
	}

	public WsTask.RecurrenceCycle getRecurrenceCycle() {
		return recurrenceCycle;
	}

	public void setRecurrenceCycle(WsTask.RecurrenceCycle recurrenceCycle) {
		this.recurrenceCycle = recurrenceCycle;
	}

	public Date getRecurrenceEndDate() {
		return recurrenceEndDate;
	}

	public void setRecurrenceEndDate(Date recurrenceEndDate) {
		this.recurrenceEndDate = recurrenceEndDate;
	}

	public WsTask.StartMode getStartMode() {
		return startMode;
	}

	public void setStartMode(WsTask.StartMode startMode) {
		this.startMode = startMode;
	}
}
