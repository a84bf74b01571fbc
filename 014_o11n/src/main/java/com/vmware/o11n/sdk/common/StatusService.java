/*
 * Reports service registry status and builds certificate details from an X509 certificate.
 */
package com.vmware.o11n.sdk.common;

import com.vmware.o11n.web.global.model.CertificateInfo;
import com.vmware.o11n.web.global.model.ServiceRegistryStatus;

import java.security.cert.X509Certificate;

public interface StatusService {
    ServiceRegistryStatus registrationStatus();

    CertificateInfo createCertificateInfo(X509Certificate cert);
}
