/*
 * Maps one tag to an XML "tag" element holding tag, owner and global children, plus whatever
 * Linkable adds; field access makes JAXB read the private fields directly, so the accessors play
 * no part in the XML.
 */
package com.vmware.o11n.web.tags.model;

import com.vmware.o11n.web.common.model.Linkable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Encapsulates a tag for easier manipulation of tag service hypermedia.
 */
@XmlType(name = "tag")
@XmlRootElement(name = "tag")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsTag extends Linkable {
	@XmlElement(name = "tag")
	private String tag;

	@XmlElement(name = "owner")
	private String owner;

	/**
	 * Primitive boolean, so a missing global element unmarshals as false.
	 */
	@XmlElement(name = "global")
	private boolean global;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}

}
