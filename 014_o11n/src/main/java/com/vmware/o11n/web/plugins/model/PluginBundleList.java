/*
 * Models the XML root element "plugins", which wraps a list of plugin bundle metadata entries;
 * each entry is written as a "plugin" child element through direct field access.
 */
package com.vmware.o11n.web.plugins.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "plugins")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class PluginBundleList {
	@XmlElement(name="plugin")
	private List<PluginBundleMetadata> plugins = new ArrayList<PluginBundleMetadata>();

	public List<PluginBundleMetadata> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<PluginBundleMetadata> plugins) {
		this.plugins = plugins;
	}
}
