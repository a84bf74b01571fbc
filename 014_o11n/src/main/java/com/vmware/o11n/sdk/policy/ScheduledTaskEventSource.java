package com.vmware.o11n.sdk.policy;

import com.vmware.o11n.web.policy.model.WsScheduledTaskEventSource;
import com.vmware.o11n.web.task.TaskControllerUtils;

/**
 * Event source of a scheduled policy item: a recurrence cycle and pattern in a time zone.
 */
public class ScheduledTaskEventSource extends PolicyEventSource {

    private String cycle;
    private String pattern;
    private String timeZone;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public ScheduledTaskEventSource() {
    }

    public ScheduledTaskEventSource(WsScheduledTaskEventSource eventSource) {
        this.pattern = eventSource.getRecurrencePattern();
        // The cycle becomes the string TaskControllerUtils makes of the web model's recurrence
        // cycle; pattern and time zone are kept as they are.
        this.cycle = TaskControllerUtils.toRecurrenceCycleString(eventSource.getRecurrenceCycle());
        this.timeZone = eventSource.getTimeZone();
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPatter(String pattern) {
        this.pattern = pattern;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
