/*
 * JAXB model of a server-authentication reply holding an authentication mode and a login URL; the
 * fields bind directly to the mode and url elements and are filled through setters by
 * ServerObjectController.
 */
package com.vmware.o11n.web.server.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "server-authentication")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerAuthentication {

	@XmlElement(name = "mode")
	private String mode;

	@XmlElement(name = "url")
	private String url;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}
}
