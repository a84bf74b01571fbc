// Stand-in for the automation platform's certificate store contract (key store access by alias).
package com.vmware.vcac.platform.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Certificates and private keys kept under aliases.
 */
public interface ICertificateStore {

    void deleteCertificate(String alias);

    X509Certificate getCertificate(String alias);

    List<X509Certificate> getCertificateChain(String alias);

    PrivateKey getPrivateKey(String alias);

    void importCertificate(String alias, X509Certificate cert);

    void importCertificate(String alias, X509Certificate cert, PrivateKey privateKey);
}
