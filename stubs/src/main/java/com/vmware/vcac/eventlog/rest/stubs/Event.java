// Stand-in for the event log service's event data class.
package com.vmware.vcac.eventlog.rest.stubs;

import java.io.Serializable;
import java.util.Date;

/**
 * One event log entry: who did what to which target, from which service.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private EventType eventType;
    private String description;
    private String sourceIdentity;
    private String sourceType;
    private String targetId;
    private String targetType;
    private String tenantId;
    private String userName;
    private Date timeStamp;

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSourceIdentity() {
        return sourceIdentity;
    }

    public void setSourceIdentity(String sourceIdentity) {
        this.sourceIdentity = sourceIdentity;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "Event[" + eventType + ", tenant=" + tenantId + ", user=" + userName + ", target=" + targetType + ":"
                + targetId + ", source=" + sourceType + ":" + sourceIdentity + ", " + description + "]";
    }
}
