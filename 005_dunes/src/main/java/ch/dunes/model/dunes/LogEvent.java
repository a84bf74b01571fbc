package ch.dunes.model.dunes;

import java.util.Date;

/**
 * One entry of the server event log, with its originator (object, user) and severity.
 */
public class LogEvent extends DunesObject {

    private static final long serialVersionUID = 1L;

    private int severity;
    /**
     * The Date is kept as given and not copied, so a later change to it changes the event.
     */
    private Date logTimeStamp;
    private String shortDescription;
    private String longDescription;
    /**
     * The originator fields are set independently, and nothing here keeps the URI in line with the
     * id and type.
     */
    private String originatorUri;
    private String originatorUserName;
    private String originatorId;
    private String originatorType;

    public LogEvent() {
        super();
    }

    public LogEvent(String id) {
        super(id);
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public Date getLogTimeStamp() {
        return logTimeStamp;
    }

    public void setLogTimeStamp(Date logTimeStamp) {
        this.logTimeStamp = logTimeStamp;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getOriginatorUri() {
        return originatorUri;
    }

    public void setOriginatorUri(String originatorUri) {
        this.originatorUri = originatorUri;
    }

    public String getOriginatorUserName() {
        return originatorUserName;
    }

    public void setOriginatorUserName(String originatorUserName) {
        this.originatorUserName = originatorUserName;
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(String originatorId) {
        this.originatorId = originatorId;
    }

    public String getOriginatorType() {
        return originatorType;
    }

    public void setOriginatorType(String originatorType) {
        this.originatorType = originatorType;
    }

}
