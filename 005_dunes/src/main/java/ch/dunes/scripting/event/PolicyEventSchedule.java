package ch.dunes.scripting.event;

import java.util.Date;

/**
 * A scheduled event, with the times of the last and the next runs of its schedule.
 */
public class PolicyEventSchedule extends PolicyEvent {

    private static final long serialVersionUID = 1L;

    /**
     * No constructor sets these. Either may be null, and toString then prints "null".
     */
    public Date nextExecTime;
    public Date lastExecTime;

    @Override
    public String toString() {
        return "schedule (last " + lastExecTime + ", next " + nextExecTime + ")";
    }
}
