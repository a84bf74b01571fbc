/*
 * Exposes certificate operations by delegating to the injected KeyStoreManager: listing the
 * certificates imported under "CERT", importing or removing one, reading the self certificate and
 * producing a signing request for it. Checked keystore and crypto exceptions are translated into
 * DunesServerException with short messages, so callers handle one exception type for these
 * failures. An import is saved to the keystore right after it succeeds, and the signing request is
 * returned as PEM text encoded into a byte array.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.crypto.KeyStoreManagerException;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.ICertificateManagementService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CertificateManagementServiceImpl implements ICertificateManagementService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private KeyStoreManager keyStoreManager;

    @Override
    @Transactional(readOnly = true)
    public X509Certificate[] getAvailableCertificates() throws DunesServerException {
        X509Certificate[] certificates = {};

        try {
            certificates = keyStoreManager.getAllImportedCertificates("CERT");
        } catch (KeyStoreException e) {
            throw new DunesServerException(e.getMessage());
        } catch (Exception ex) {
            log.error("Unable to get available certificates", ex);
            throw new DunesServerException("Unable to get available certificates");
        }

        return certificates;
    }

    @Override
    public boolean importCertificate(X509Certificate cert, boolean overwrite) throws DunesServerException {
        try {
            // save runs only after the import returned normally; the overwrite flag is passed
            // through unchanged.
            keyStoreManager.importCertificate(cert, "CERT", overwrite);
            keyStoreManager.save();
        } catch (KeyStoreException e) {
            // Each checked exception maps to its own message, except that the algorithm and
            // provider failures share one generic internal-error text.
            throw new DunesServerException("Unable to use Keystore, reason : " + e.getMessage());
        } catch (InvalidKeyException e) {
            throw new DunesServerException("Invalid Key");
        } catch (CertificateException e) {
            throw new DunesServerException("Invalid Certificate");
        } catch (NoSuchAlgorithmException e) {
            throw new DunesServerException("Server internal error");
        } catch (NoSuchProviderException e) {
            throw new DunesServerException("Server internal error");
        } catch (SignatureException e) {
            throw new DunesServerException("Bad certificate's signature");
        } catch (KeyStoreManagerException e) {
            throw new DunesServerException("Unable to store certificate");
        } catch (IOException e) {
            throw new DunesServerException("Unable to store KeyStore , reason : " + e.getMessage());
        }

        // Success is always reported as true; failures surface as exceptions rather than as false.
        return true;
    }

    @Override
    public boolean removeCertificate(X509Certificate cert) throws DunesServerException {
        try {
            // The manager's boolean result is returned as is, and both checked exceptions become
            // the same message.
            return keyStoreManager.removeCertificate(cert);
        } catch (KeyStoreException e) {
            throw new DunesServerException("Unable to delete certificate");
        } catch (KeyStoreManagerException e) {
            throw new DunesServerException("Unable to delete certificate");
        }
    }

    @Override
    @Transactional(readOnly = true)
    public X509Certificate getSelfCertificate() throws DunesServerException {
        try {
            return keyStoreManager.getSelfCertificate();
        } catch (KeyStoreException e) {
            throw new DunesServerException("Unable to GET self certificate");
        }

    }

    @Override
    @Transactional(readOnly = true)
    public byte[] createSelfCertificateSigningRequest() throws DunesServerException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PKCS10CertificationRequest requ = null;
        try {
            requ  = keyStoreManager.createCertificateSigningRequest();
            // The writer encodes characters with the platform default charset before they reach
            // the byte buffer.
            PEMWriter pem = new PEMWriter(new OutputStreamWriter(out));
            pem.writeObject(requ);
            // push the buffered PEM text into the byte stream
            pem.flush();
            
        } catch (KeyStoreException e) {
            // Reuses the message from getSelfCertificate for a keystore failure, while a manager
            // failure gets a message about creating the request.
            throw new DunesServerException("Unable to GET self certificate");
        } catch (KeyStoreManagerException e) {
            throw new DunesServerException("Unable to create a CSR for self certificate");
        } catch (IOException e) {
            throw new DunesServerException("Unable to write to CSR for self certificate");
        }
        
        // Returns the PEM text as bytes; when creating or writing the request throws, an exception
        // is raised instead, so a partial buffer is never returned.
        return  out.toByteArray();
    }
}
