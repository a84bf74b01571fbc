// Stand-in for the automation platform's certificate helpers: thumbprints and Base64 (PEM body) parsing.
package com.vmware.vcac.platform.security;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

/**
 * Certificate thumbprints ("AB:CD:..." upper-case hex pairs) and parsing of Base64-encoded certificates.
 */
public final class CertificateUtil {

    /** Digest used for a thumbprint. */
    public enum ThumbprintAlgorithm {
        SHA_1("SHA-1"), SHA_256("SHA-256");

        private final String digestName;

        ThumbprintAlgorithm(String digestName) {
            this.digestName = digestName;
        }

        public String getDigestName() {
            return digestName;
        }
    }

    private static final Pattern THUMBPRINT = Pattern.compile("^([0-9A-Fa-f]{2}:)+[0-9A-Fa-f]{2}$");
    private static final String PEM_BEGIN = "-----BEGIN CERTIFICATE-----";
    private static final String PEM_END = "-----END CERTIFICATE-----";

    private CertificateUtil() {
    }

    public static String computeCertificateThumbprint(X509Certificate certificate) {
        return computeCertificateThumbprint(certificate, ThumbprintAlgorithm.SHA_1);
    }

    public static String computeCertificateThumbprint(X509Certificate certificate, ThumbprintAlgorithm algorithm) {
        if (certificate == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.getDigestName());
            byte[] hash = digest.digest(certificate.getEncoded());
            StringBuilder sb = new StringBuilder(hash.length * 3);
            for (int i = 0; i < hash.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", hash[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            throw new IllegalStateException("Unable to compute certificate thumbprint", e);
        }
    }

    public static boolean isValidCertificateThumbprint(String thumbprint) {
        return thumbprint != null && THUMBPRINT.matcher(thumbprint.trim()).matches();
    }

    /**
     * True when the text is a Base64 (optionally PEM-armoured) X.509 certificate.
     */
    public static boolean isValidateBase64EncodedCertificate(String encoded) {
        if (encoded == null || encoded.trim().isEmpty() || isValidCertificateThumbprint(encoded)) {
            return false;
        }
        try {
            return createCertificate(encoded) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static X509Certificate createCertificate(String encoded) {
        String body = encoded.replace(PEM_BEGIN, "").replace(PEM_END, "").replaceAll("\\s", "");
        try {
            byte[] der = DatatypeConverter.parseBase64Binary(body);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Not a Base64 encoded certificate", e);
        }
    }
}
