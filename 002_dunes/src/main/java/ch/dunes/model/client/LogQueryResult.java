package ch.dunes.model.client;

import ch.dunes.model.dunes.LogEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The log events found by a log query (newest first, at most the fetch limit) and the number of
 * events matching the query.
 */
public class LogQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private long totalCount;

    private List<LogEvent> logEvents = new ArrayList<LogEvent>();

    public LogQueryResult() {
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public List<LogEvent> getLogEvents() {
        return logEvents;
    }

    /**
     * A null list is replaced by an empty one, so getLogEvents never returns null. A non-null list
     * is stored as given, not copied, so later changes to it show here.
     */
    public void setElements(List<LogEvent> elements) {
        this.logEvents = elements == null ? new ArrayList<LogEvent>() : elements;
    }
}
