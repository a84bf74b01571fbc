package com.vmware.o11n.web.serverconfig.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The object responsible for storing the vCO configuration context. The
 * structure is composed of the {@link #password} element and the
 * {@link #importIdentity} attribute.
 */
@XmlRootElement(name = "config-context")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerConfigContext {

	/**
	 * The "root password" for the instance. Optional in the XML.
	 */
	@XmlElement(required = false)
	private String password;

	/**
	 * A flag signaling the intention for importing also the instance's
	 * identity.
	 */
	@XmlAttribute(name = "import-identity", required = false)
	private boolean importIdentity;

	/**
	 * The password element
	 */
	public String getPassword() {
		// May be null when the XML has no password element.
		return password;
	}

	/**
	 * The password element
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Setting for the <code>import-identity</code> flag
	 */
	public void setImportIdentity(boolean importIdentity) {
		// Marshalled as the import-identity attribute, not as a child element.
		this.importIdentity = importIdentity;
	}

	/**
	 * Getting for the <code>import-identity</code> flag
	 */
	public boolean getImportIdentity() {
		// Defaults to false when the import-identity attribute is absent.
		return importIdentity;
	}

}
