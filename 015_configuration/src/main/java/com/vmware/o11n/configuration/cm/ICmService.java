/*
 * Declares the operations used against the component manager service: looking up endpoint URIs
 * (component manager, SSO admin and STS, VC SDK, licensing), reading service status strings,
 * registering or unregistering vCO, and stopping, starting or restarting the vCO service. Most
 * operations take a hostname and credentials for each call.
 */
package com.vmware.o11n.configuration.cm;

import java.net.URI;
import java.util.Set;

public interface ICmService {

	public URI getCmUri();

	/**
	 * Derives the STS URI from an SSO admin URI, so the result of getSsoAdminUri(URI) can be
	 * passed straight in here.
	 */
	public URI getSsoStsUri(URI ssoAdminUri);

	public URI getSsoAdminUri(URI ssoUri);

	Set<String> getCISCertificates(String host, String username, String password);

	URI getVcSdkUri(String vcHostname, String vcUsername, String vcPassword);

	String getVcServiceStatus(String vcHostname, String vcUsername, String vcPassword);

	String getSsoServiceStatus(String ssoHostname, String ssoUsername, String ssoPassword);

	String getVcoServiceStatus(String ssoHostname, String ssoUsername, String ssoPassword);

	/**
	 * General status lookup by service and node id; the vCO-specific status and id methods cover
	 * the same ground for one service.
	 */
	String getServiceStatus(String ssoHostname, String ssoUsername, String ssoPassword, String serviceId,
			String nodeId);

	void configureVcoInCm(String ssoHostname, String ssoUsername, String ssoPassword, String fqdn, String vcoUsername,
			String vcoPassword, String solutionKey);

	void unregisterVcoFromCm();

	URI getSsoAdminUri(String ssoHostname, String ssoUsername, String ssoPassword);

	URI getSsoStsUri(String ssoHostname, String ssoUsername, String ssoPassword);

	String getVcoServiceId(String ssoHostname, String ssoUsername, String ssoPassword);

	URI getLicensingServiceUrl(String vcHostname);

    /**
     * The timeout is passed as a boxed Long, so callers can pass null.
     */
    void stopVcoService(String vcHostname, String vcUsername, String vcPassword, Long timeout);
    void startVcoService(String vcHostname, String vcUsername, String vcPassword, Long timeout);
    void restartVcoService(String vcHostname, String vcUsername, String vcPassword, Long timeout);
}
