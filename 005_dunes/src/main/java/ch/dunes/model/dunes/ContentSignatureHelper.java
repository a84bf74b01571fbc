package ch.dunes.model.dunes;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;

import ch.dunes.crypto.KeyStoreManager;

/**
 * Verifies content signatures against the certificate of their signer.
 */
public class ContentSignatureHelper {

    /** Digest used with the key algorithm of the signer ("SHA256withRSA" for an RSA key), as the key store signs. */
    public static final String SIGNATURE_DIGEST = "SHA256";

    private final KeyStoreManager keyStoreManager;

    public ContentSignatureHelper(KeyStoreManager keyStoreManager) {
        this.keyStoreManager = keyStoreManager;
    }

    public KeyStoreManager getKeyStoreManager() {
        return keyStoreManager;
    }

    /**
     * Checks that the signature was made over the content with the key of the certificate.
     *
     * @throws ContentSignatureException when the certificate is not valid now, the signature is
     *             missing or does not match the content
     */
    public void checkSignatureAndRaise(X509Certificate cert, byte[] signature, byte[] content)
            throws ContentSignatureException {
        // The null checks come first so that a missing certificate, signature or content gets its
        // own message instead of a failure inside the verifier.
        if (cert == null) {
            throw new ContentSignatureException("No certificate to check the signature with");
        }
        if (signature == null || content == null) {
            throw new ContentSignatureException("The content is not signed");
        }
        try {
            // Throws when the certificate is expired or not yet valid; both are
            // GeneralSecurityExceptions and are wrapped below.
            cert.checkValidity();
            // The algorithm name is built from the key, so an RSA key gives "SHA256withRSA".
            Signature verifier = Signature.getInstance(SIGNATURE_DIGEST + "with" + cert.getPublicKey().getAlgorithm());
            verifier.initVerify(cert.getPublicKey());
            verifier.update(content);
            if (!verifier.verify(signature)) {
                // This is not a GeneralSecurityException, so it passes through the catch below
                // unchanged.
                throw new ContentSignatureException("The signature does not match the content");
            }
        } catch (GeneralSecurityException e) {
            throw new ContentSignatureException("Unable to check the signature, reason : " + e.getMessage(), e);
        }
    }
}
