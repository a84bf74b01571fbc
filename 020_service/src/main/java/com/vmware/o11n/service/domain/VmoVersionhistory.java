/*
 * Persists a version-history entry for an object in vmo_versionhistory and converts it to and from
 * the VersionHistory model. Each entry holds the object's XML content, a content signature, the
 * object's name and a deletion date. toModel copies all five fields out, while fromModel copies
 * only four back and leaves deletionDate as it was. That date can therefore change only through
 * setDeletionDate.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.dunes.VersionHistory;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "vmo_versionhistory")
@DunesName(value = "VersionHistory")
public class VmoVersionhistory extends AbstractVcoPersistable implements ModelAware<VersionHistory> {

	@Column(length = 100, name = "dunesobjectid")
	@NotNull
	private String dunesObjectId;

	@Column(name = "xmlcontent")
	private String xmlContent;

	/**
	 * The getter and setter hand over the same array reference, so changing the array after
	 * setting it changes what is stored.
	 */
	@Column(name = "lastcontentsignature")
	private byte[] lastContentSignature;

	/**
	 * Carried on the model as ParentDunesObjectName, so toModel and fromModel rename it in both
	 * directions.
	 */
	@Column(name = "dunesObjectName")
	private String dunesObjectName;

	/**
	 * Full date and time, with the "M-" style making Spring format only the date in medium style;
	 * fromModel never sets this field.
	 */
	@Column(name = "deletionDate")
	@Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
	private Date deletionDate;

	/**
	 * @return the dunesObjectId
	 */
	public String getDunesObjectId() {
		return dunesObjectId;
	}

	/**
	 * @param dunesObjectId the dunesObjectId to set
	 */
	public void setDunesObjectId(String dunesObjectId) {
		this.dunesObjectId = dunesObjectId;
	}

	/**
	 * @return the xmlContent
	 */
	public String getXmlContent() {
		return xmlContent;
	}

	/**
	 * @param xmlContent the xmlContent to set
	 */
	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	/**
	 * @return the lastContentSignature
	 */
	public byte[] getLastContentSignature() {
		return lastContentSignature;
	}

	/**
	 * @param lastContentSignature the lastContentSignature to set
	 */
	public void setLastContentSignature(byte[] lastContentSignature) {
		this.lastContentSignature = lastContentSignature;
	}

	public String getDunesObjectName() {
		return dunesObjectName;
	}

	public void setDunesObjectName(String dunesObjectName) {
		this.dunesObjectName = dunesObjectName;
	}

	public Date getDeletionDate() {
		return deletionDate;
	}

	public void setDeletionDate(Date deletionDate) {
		this.deletionDate = deletionDate;
	}

	@Override
	public VersionHistory toModel() {
		final VersionHistory newVersionHistoryData = new VersionHistory(getId());
		newVersionHistoryData.setDunesObjectId(getDunesObjectId());
		newVersionHistoryData.setXmlContent(getXmlContent());
		newVersionHistoryData.setLastContentSignature(getLastContentSignature());
		newVersionHistoryData.setParentDunesObjectName(getDunesObjectName());
		newVersionHistoryData.setDeletionDate(getDeletionDate());
		return newVersionHistoryData;
	}

	@Override
	public void fromModel(VersionHistory model) {
		setDunesObjectId(model.getDunesObjectId());
		setXmlContent(model.getXmlContent());
		// The model's array reference is kept as is, with no copy made here.
		setLastContentSignature(model.getLastContentSignature());
		setDunesObjectName(model.getParentDunesObjectName());
	}
}
