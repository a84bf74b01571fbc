package com.vmware.o11n.web.tags.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Encapsulates an Tag Service representation without hypermedia support. The
 * entity integrates a list of tags
 */
@XmlType(name = "tagInstanceList")
@XmlRootElement(name = "tag-instances")
@XmlAccessorType(XmlAccessType.FIELD)
public class WsTagInstanceList {

	/**
	 * Instances are wrapped in a tags element, each written as tag, and appear in the order they
	 * were added.
	 */
	@XmlElementWrapper(name = "tags")
	@XmlElement(name = "tag")
	private List<WsTagInstance> tags = new ArrayList<WsTagInstance>();

	/**
	 * Adds an tag instance to the list of tag instances
	 */
	public void addTagInstance(WsTagInstance tag) {
		// The list is never null; it starts empty, so an empty result still marshals with an empty
		// wrapper.
		tags.add(tag);
	}

}
