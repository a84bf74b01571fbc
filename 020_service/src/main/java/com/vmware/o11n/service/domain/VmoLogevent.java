/*
 * Maps one row of the vmo_logevent table to a JPA entity and converts it to and from the LogEvent
 * model. toModel builds a new LogEvent that carries this entity's id and every column. fromModel
 * copies every column back but leaves the id alone. Severity is kept as a one-digit BigDecimal and
 * turned into an int at that boundary. The two abbreviate helpers cut text to the description
 * column lengths, but they only return the cut string, so callers must pass it to the matching
 * setter themselves.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.LogEvent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name="vmo_logevent")
@DunesName("LogEvent")
@SuppressWarnings("serial")
public class VmoLogevent extends AbstractVcoPersistable implements ModelAware<LogEvent> {

    /**
     * Length of the longdescription column and the cap used by abbreviateLongDescription, so the
     * two stay in step when this value changes.
     */
    private static final int MAX_LONG_DESCRIPTION = 1024;

    /**
     * Length of the shortdescription column and the cap used by abbreviateShortDescription.
     */
    private static final int MAX_SHORT_DESCRIPTION = 255;

    /**
     * One-digit whole number (precision 1, scale 0), so single-digit severities fit the column;
     * toModel reads it with intValue and fromModel rebuilds it from the model's value.
     */
    @Column(name = "severity", scale = 0, precision = 1)
    @NotNull
	private BigDecimal severity;

	/**
	 * TIMESTAMP keeps both date and time; the "M-" style makes Spring render only the date part,
	 * in medium style.
	 */
	@Column(name = "logtimestamp")
	@NotNull
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style="M-")
	private Date logTimeStamp;

	@Column(name = "shortdescription", length = MAX_SHORT_DESCRIPTION)
	@NotNull
	private String shortDescription;

	@Column(name = "longdescription", length = MAX_LONG_DESCRIPTION)
	private String longDescription;;

	@Column(name = "originatoruri", length = 1024)
	private String originatorUri;

	@Column(name = "originatorusername", length = 32)
	private String originatorUserName;

	@Column(name = "originatorid", length = 100)
	@NotNull
	private String originatorId;

	@Column(name = "originatortype", length = 100)
	private String originatorType;

	public BigDecimal getSeverity() {
		return severity;
	}

	public void setSeverity(BigDecimal severity) {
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

	/**
	 * Returns s cut to fit the short description column without storing it. A string of 255
	 * characters or fewer comes back unchanged; a 300-character string becomes its first 252
	 * characters plus "...", 255 in total. A null s returns null, and the equals check treats that
	 * as unchanged, so nothing is logged. The debug line is written only when log is non-null and
	 * the text was shortened.
	 */
	public String abbreviateShortDescription(String s, Logger log) {
        String abbreviated = StringUtils.abbreviate(s, MAX_SHORT_DESCRIPTION);
        if (log != null && !StringUtils.equals(s, abbreviated)) {
        	log.debug("Server.log() event has been truncated to prevent overflow");
        }
        return abbreviated;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	/**
	 * Works like abbreviateShortDescription with the 1024 limit: an 1100-character string becomes
	 * its first 1021 characters plus "...", 1024 in total.
	 */
	public String abbreviateLongDescription(String s, Logger log) {
        String abbreviated = StringUtils.abbreviate(s, MAX_LONG_DESCRIPTION);
        if (log != null && !StringUtils.equals(s, abbreviated)) {
        	log.debug("Server.log() event has been truncated to prevent overflow");
        }
        return abbreviated;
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

    @Override
    public LogEvent toModel() {
		LogEvent newLogEventData = new LogEvent(getId());
		newLogEventData.setSeverity(getSeverity().intValue());
		newLogEventData.setLogTimeStamp(getLogTimeStamp());
		newLogEventData.setShortDescription(getShortDescription());
		newLogEventData.setLongDescription(getLongDescription());
		newLogEventData.setOriginatorUri(getOriginatorUri());
		newLogEventData.setOriginatorUserName(getOriginatorUserName());
		newLogEventData.setOriginatorId(getOriginatorId());
		newLogEventData.setOriginatorType(getOriginatorType());
		return newLogEventData;
    }

    /**
     * Strings are stored exactly as the model gives them, with no abbreviation, so text longer
     * than the columns must be cut with the abbreviate methods first.
     */
    @Override
    public void fromModel(LogEvent model) {
        setSeverity(new BigDecimal(model.getSeverity()));
        setLogTimeStamp(model.getLogTimeStamp());
        setShortDescription(model.getShortDescription());
        setLongDescription(model.getLongDescription());
        setOriginatorUri(model.getOriginatorUri());
        setOriginatorUserName(model.getOriginatorUserName());
        setOriginatorId(model.getOriginatorId());
        setOriginatorType(model.getOriginatorType());
    }

}
