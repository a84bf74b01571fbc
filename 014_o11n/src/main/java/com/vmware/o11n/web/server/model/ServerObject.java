package com.vmware.o11n.web.server.model;

import com.vmware.o11n.web.common.model.Linkable;
import com.vmware.o11n.web.global.model.CertificateInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * This class contain the class representing the REST Web API response with the root URIs pointing to different kinds of REST web services that the VMOrchestrator provides.
 *
 */

@XmlRootElement(name = "server-object")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerObject extends Linkable {

	/**
	 * An empty namespace puts this element outside the package namespace that would otherwise
	 * qualify it.
	 */
	@XmlElement(namespace = "")
	private CertificateInfo sslCertificate;

	public CertificateInfo getSslCertificate() {
		return sslCertificate;
	}

	public void setSslCertificate(CertificateInfo sslCertificate) {
		this.sslCertificate = sslCertificate;
	}
}
