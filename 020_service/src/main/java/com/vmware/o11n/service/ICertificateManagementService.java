package com.vmware.o11n.service;

import ch.dunes.util.DunesServerException;
import java.security.cert.X509Certificate;

/**
 * Management service of the stored inventory objects (see CertificateManagementServiceImpl).
 */
public interface ICertificateManagementService {

    X509Certificate[] getAvailableCertificates() throws DunesServerException;

    /**
     * The overwrite flag decides what happens when the certificate is already there. The boolean
     * reports the outcome.
     */
    boolean importCertificate(X509Certificate cert, boolean overwrite) throws DunesServerException;

    boolean removeCertificate(X509Certificate cert) throws DunesServerException;

    X509Certificate getSelfCertificate() throws DunesServerException;

    /**
     * Returns the request as raw bytes; no encoding is given here.
     */
    byte[] createSelfCertificateSigningRequest() throws DunesServerException;
}
