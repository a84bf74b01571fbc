/*
 * Web model of a scheduled task event source that carries its recurrence pattern, recurrence cycle
 * and time zone as XML elements. It is either built empty and filled through the setters, or
 * converted in one step from an SDK ScheduledTaskEventSource.
 */
package com.vmware.o11n.web.policy.model;

import com.vmware.o11n.sdk.policy.ScheduledTaskEventSource;
import com.vmware.o11n.web.task.TaskControllerUtils;
import com.vmware.o11n.web.task.model.WsTask;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The web model class for a scheduled task event source.
 */
@XmlTransient
public class WsScheduledTaskEventSource extends WsPolicyEventSource {
    private static final long serialVersionUID = 1L;

    @XmlElement(name = "recurrence-pattern")
    private String recurrencePattern;

    /**
     * Holds the web-side WsTask enum form of the cycle, not the SDK's own value.
     */
    @XmlElement(name = "recurrence-cycle")
    private WsTask.RecurrenceCycle recurrenceCycle;

    @XmlElement(name = "time-zone")
    private String timeZone;

    public WsScheduledTaskEventSource() {
        super();
    }

    /**
     * The pattern and time zone are taken as given, and only the cycle needs translating.
     */
    public WsScheduledTaskEventSource(ScheduledTaskEventSource item) {
        super();
        this.recurrencePattern = item.getPattern();
        // TaskControllerUtils maps the SDK cycle onto the WsTask enum.
        this.recurrenceCycle = TaskControllerUtils.computeRecurrenceCycle(item.getCycle());
        this.timeZone = item.getTimeZone();
    }

    public String getRecurrencePattern() {
        return recurrencePattern;
    }

    public void setRecurrencePattern(String recurrencePattern) {
        this.recurrencePattern = recurrencePattern;
    }

    public void setRecurrenceCycle(WsTask.RecurrenceCycle cycle) {
        this.recurrenceCycle = cycle;
    }

    public WsTask.RecurrenceCycle getRecurrenceCycle() {
        return this.recurrenceCycle;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
