/*
 * JPA entity for the vmo_workflowtokencontent table, storing a workflow token's encrypted
 * attribute stacks keyed by workflowTokenId. A static storage mode, read once from the
 * com.vmware.o11n.token-store system property, decides whether fromModel writes plain text,
 * Snappy-compressed UTF-8 bytes, or both. toModel prefers the plain text column and falls back to
 * decompressing the byte column, so rows written under any mode stay readable after the mode
 * changes.
 */
package com.vmware.o11n.service.domain;

import ch.dunes.model.workflow.WorkflowTokenContent;

import com.vmware.o11n.service.ModelAware;
import com.vmware.o11n.service.domain.support.DunesName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.apache.commons.io.IOUtils;
import org.iq80.snappy.SnappyInputStream;
import org.iq80.snappy.SnappyOutputStream;

@Entity
@Table(name = "vmo_workflowtokencontent")
@DunesName("WorkflowTokenContent")
public class VmoWorkflowtokencontent extends AbstractVcoPersistable implements ModelAware<WorkflowTokenContent> {

	/**
	 * How token content is persisted: as plain xml, as compressed xml, or both.
	 */
	private static enum TokenStore {
		/**
		 * LEGACY writes only the text column, COMPRESS only the byte column, BOTH writes both.
		 */
		LEGACY, COMPRESS, BOTH
	}

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * Shared by all instances and set once when the class loads; changing the system property
	 * afterwards has no effect.
	 */
	private static TokenStore store;

	static {
		try {
			// valueOf is case-sensitive and rejects unknown names, so a property value such as
			// "compress" throws and lands in the catch, which selects COMPRESS.
			store = TokenStore.valueOf(System.getProperty("com.vmware.o11n.token-store", TokenStore.COMPRESS.toString()));
		} catch (Exception e) {
			store = TokenStore.COMPRESS;
		}
	}

	@Column(name = "workflowtokenid", length = 100)
	@NotNull
	private String workflowTokenId;
	/**
	 * Left null in COMPRESS mode, which is how toModel knows to read the compressed column.
	 */
	@Column(name = "xmlcontent")
	private String xmlContent;
	@Column(name = "compressedXmlcontent")
	private byte[] compressedXmlContent;

	public VmoWorkflowtokencontent() {
	}
	public String getWorkflowTokenId() {
		return workflowTokenId;
	}
	public void setWorkflowTokenId(final String workflowTokenId) {
		this.workflowTokenId = workflowTokenId;
	}
	public String getXmlContent() {
		return xmlContent;
	}
	public void setXmlContent(final String xmlContent) {
		this.xmlContent = xmlContent;
	}

	@Override
	public WorkflowTokenContent toModel() {
		final WorkflowTokenContent newWorkflowTokenContentData = new WorkflowTokenContent(getId());
		newWorkflowTokenContentData.setWorkflowTokenId(getWorkflowTokenId());

		// In BOTH mode the text column wins and the compressed copy is not read; if both columns
		// are null, decompress returns an empty string.
		if (getXmlContent() != null) {
			newWorkflowTokenContentData.setEncryptedXmlAttributeStacks(getXmlContent());
		} else {
			newWorkflowTokenContentData.setEncryptedXmlAttributeStacks(decompress(getCompressedXmlContent()));
		}

		return newWorkflowTokenContentData;
	}

	@Override
	public void fromModel(final WorkflowTokenContent model) {
		setWorkflowTokenId(model.getWorkflowTokenId());

		// Clearing xmlContent matters when an entity previously written in another mode is
		// updated, since a leftover text value would shadow the new compressed data in toModel.
		if (store == TokenStore.COMPRESS) {
			setCompressedXmlContent(compress(model.getEncryptedXmlAttributeStacks()));
			setXmlContent(null);
		} else if (store == TokenStore.LEGACY) {
			setXmlContent(model.getEncryptedXmlAttributeStacks());
			setCompressedXmlContent(null);
		} else {
			setXmlContent(model.getEncryptedXmlAttributeStacks());
			setCompressedXmlContent(compress(model.getEncryptedXmlAttributeStacks()));
		}
	}

	public byte[] getCompressedXmlContent() {
		return compressedXmlContent;
	}

	public void setCompressedXmlContent(final byte[] compressedXmlContent) {
		this.compressedXmlContent = compressedXmlContent;
	}

	/**
	 * A null input or any IOException, for example corrupt bytes, yields an empty string instead
	 * of an exception.
	 */
	private String decompress(final byte[] compressedXmlContent) {
		if (compressedXmlContent == null) {
			return "";
		}

		SnappyInputStream sis = null;
		try {
			sis = new SnappyInputStream(new ByteArrayInputStream(compressedXmlContent));
			return IOUtils.toString(sis, "UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			IOUtils.closeQuietly(sis);
		}
	}

	/**
	 * A null input becomes an empty array rather than null.
	 */
	private byte[] compress(final String xmlContent) {
		if (xmlContent == null) {
			return new byte[0];
		}
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		SnappyOutputStream sout = null;
		try {
			sout = new SnappyOutputStream(baos);
			sout.write(xmlContent.getBytes(UTF_8));
			// Closing before toByteArray flushes the stream's buffered compressed data into baos;
			// reading first could return incomplete output.
			sout.close();
			return baos.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		} finally {
			IOUtils.closeQuietly(sout);
		}
	}
}
