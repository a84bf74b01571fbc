package ch.dunes.model.client;

import ch.dunes.util.URI;

import java.io.Serializable;
import java.util.Date;

/**
 * Criteria of a search in the server log events: originator, target object, period, minimum
 * severity and text; and the maximum number of events to fetch.
 */
public class LogQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originatorId;

    private URI targetUri;

    private Date fromDate;

    private Date toDate;

    /**
     * -1 means no severity filter; any value above it counts as a criterion in hasCriteria.
     */
    private int severityThreshold = -1;

    private String userInputString;

    private int fetchLimit;

    public LogQuery() {
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(String originatorId) {
        this.originatorId = originatorId;
    }

    public URI getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(URI targetUri) {
        this.targetUri = targetUri;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    /**
     * Lowest severity of the events to fetch; -1 for every severity.
     */
    public int getSeverityThreshold() {
        return severityThreshold;
    }

    public void setSeverityThreshold(int severityThreshold) {
        this.severityThreshold = severityThreshold;
    }

    public String getUserInputString() {
        return userInputString;
    }

    public void setUserInputString(String userInputString) {
        this.userInputString = userInputString;
    }

    /**
     * Maximum number of events to fetch; 0 or less for the server limit.
     */
    public int getFetchLimit() {
        return fetchLimit;
    }

    public void setFetchLimit(int fetchLimit) {
        this.fetchLimit = fetchLimit;
    }

    /**
     * True when at least one criterion is set.
     */
    public boolean hasCriteria() {
        // The fetch limit is not a criterion: a query holding only a limit has none. A severity of
        // 0 does count.
        return originatorId != null || targetUri != null || fromDate != null || toDate != null || severityThreshold > -1
                || userInputString != null;
    }
}
