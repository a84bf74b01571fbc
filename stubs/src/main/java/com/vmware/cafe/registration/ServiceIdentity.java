// Stand-in for the automation platform's service identity: service name, SSO solution user and its certificate.
package com.vmware.cafe.registration;

import com.vmware.vcac.platform.security.CertificateHandle;

/**
 * Who a service is: its name, the SSO solution user it runs as and that user's certificate.
 */
public class ServiceIdentity {

    private final String serviceName;
    private final String solutionUser;
    private final CertificateHandle certificateHandle;

    public ServiceIdentity(String serviceName, String solutionUser, CertificateHandle certificateHandle) {
        this.serviceName = serviceName;
        this.solutionUser = solutionUser;
        this.certificateHandle = certificateHandle;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSolutionUser() {
        return solutionUser;
    }

    public CertificateHandle getCertificateHandle() {
        return certificateHandle;
    }
}
