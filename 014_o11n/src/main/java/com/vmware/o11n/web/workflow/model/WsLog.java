package com.vmware.o11n.web.workflow.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * One log entry of a workflow execution: severity, time, user and descriptions.
 */
@XmlType(name = "log-entry")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsLog {

    /** Severity of a log entry; the server stores them as 0, 1 and 2. */
    @XmlEnum
    @XmlType(name = "severity")
    public enum Severity {
        /**
         * The XML names are the lowercase values set here. Renaming a constant does not change the
         * output, but changing an XmlEnumValue does.
         */
        @XmlEnumValue("info")
        INFO,
        @XmlEnumValue("warning")
        WARNING,
        /**
         * computeSeverity maps every server value other than 0 and 1 to ERROR, so ERROR is the
         * catch-all.
         */
        @XmlEnumValue("error")
        ERROR
    }

    /**
     * A null severity is left out of the XML.
     */
    @XmlElement(name = "severity")
    private Severity severity;

    /**
     * As a java.util.Date, the time stamp is written by JAXB as xsd:dateTime.
     */
    @XmlElement(name = "time-stamp")
    private Date timeStamp;

    /**
     * The Java field name differs from the XML name: the field is written as "user".
     */
    @XmlElement(name = "user")
    private String userName;

    @XmlElement(name = "short-description")
    private String shortDescription;

    @XmlElement(name = "long-description")
    private String longDescription;

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
}
