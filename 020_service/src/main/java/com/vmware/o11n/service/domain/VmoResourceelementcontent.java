/*
 * Persists a resource element's binary content in the vmo_resourceelementcontent table and
 * converts it to and from the ResourceElementContent model through toModel and fromModel. The
 * stored checksum is derived from the bytes. setContent computes an MD5 hex digest whenever
 * non-null content is set, so fromModel, which goes through setContent, refreshes it. toModel
 * hands the stored value out unchanged.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.resource.ResourceElementContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.apache.commons.codec.digest.DigestUtils;

@Entity
@Table(name = "vmo_resourceelementcontent")
@DunesName(value = "ResourceElementContent")
public class VmoResourceelementcontent extends AbstractVcoPersistable implements ModelAware<ResourceElementContent> {

	@Column(length = 100, name = "elementid")
	@NotNull
	private String elementId;

	@Column(name = "content")
	private byte[] content;

	@Column(length = 50, name = "obfuscationowner")
	private String obfuscationOwner;

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * Sized for the 32-character hex MD5 digest that setContent produces; setChecksum can still
	 * overwrite it with any string.
	 */
	@Column(length = 32, name = "checksum")
	private String checksum;

	/**
	 * @return the elementId
	 */
	public String getElementId() {
		return elementId;
	}

	/**
	 * @param elementId the elementId to set
	 */
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	/**
	 * @return the content
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(byte[] content) {
		this.content = content;
		// Null content leaves the previous checksum in place, so after setContent(null) the
		// checksum still describes the old bytes.
		if (content != null) {
			this.checksum = DigestUtils.md5Hex(content);
		}
	}

	/**
	 * @return the obfuscationOwner
	 */
	public String getObfuscationOwner() {
		return obfuscationOwner;
	}

	/**
	 * @param obfuscationOwner the obfuscationOwner to set
	 */
	public void setObfuscationOwner(String obfuscationOwner) {
		this.obfuscationOwner = obfuscationOwner;
	}

	@Override
	public ResourceElementContent toModel() {
		final ResourceElementContent newData = new ResourceElementContent(getId());
		newData.setChecksum(getChecksum());
		newData.setResourceElementId(getElementId());
		newData.setContent(getContent());
		newData.setObfuscationOwner(getObfuscationOwner());
		return newData;
	}

	@Override
	public void fromModel(ResourceElementContent model) {
		// The model's own checksum is never read here; the next line recomputes it from the
		// content.
		setElementId(model.getResourceElementId());
		setContent(model.getContent());
		setObfuscationOwner(model.getObfuscationOwner());
	}
}
