/*
 * Holds the fields a caller may change on an existing task; TaskServiceImpl.updateTask copies each
 * reference field that is non-null and leaves the stored value of any null field as it was.
 */
package com.vmware.o11n.sdk.task;

import java.util.Date;

/**
 * Class for storing task data.
 */
public class TaskData {

    private String name;

    private String description;

    /**
     * A primitive, so it reads as 0 when never set.
     */
    private int state;

    /**
     * Applied to the server task's execution date by updateTask, the same field that createTask
     * fills from Task's start date.
     */
    private Date recurrenceStartDate;

    private String recurrencePattern;

    private String recurrenceCycle;

    private Date recurrenceEndDate;

    /**
     * Boxed so that null can mean not sent, in which case updateTask leaves the stored restart
     * mode unchanged.
     */
    private Integer startMode;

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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Date getRecurrenceStartDate() {
        return recurrenceStartDate;
    }

    public void setRecurrenceStartDate(Date recurrenceStartDate) {
        this.recurrenceStartDate = recurrenceStartDate;
    }

    public String getRecurrencePattern() {
        return recurrencePattern;
    }

    public void setRecurrencePattern(String recurrencePattern) {
        this.recurrencePattern = recurrencePattern;
    }

    public String getRecurrenceCycle() {
        return recurrenceCycle;
    }

    public void setRecurrenceCycle(String recurrenceCycle) {
        this.recurrenceCycle = recurrenceCycle;
    }

    public Date getRecurrenceEndDate() {
        return recurrenceEndDate;
    }

    public void setRecurrenceEndDate(Date recurrenceEndDate) {
        this.recurrenceEndDate = recurrenceEndDate;
    }

    public Integer getStartMode() {
        return startMode;
    }

    public void setStartMode(Integer startMode) {
        this.startMode = startMode;
    }
}
