// Stand-in for the automation platform's holder-of-key SSO request authentication: the token goes in the Authorization header, signed with the owner's key.
package com.vmware.vcac.authentication.sso.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.zip.GZIPOutputStream;

import javax.xml.bind.DatatypeConverter;

import org.apache.http.HttpRequest;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vim.sso.client.SamlToken;

/**
 * Authenticates requests with a holder-of-key SAML token (and an optional delegate token). The
 * header is: SIGN token="..", [delegate="..",] nonce="..", signature_alg="RSA-SHA256", signature=".."
 * where tokens are gzipped Base64 XML and the signature covers nonce, method and request URI.
 */
public abstract class BaseSsoAuthentication implements Authentication {

    public static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private final PrivateKey tokenOwnerKey;
    private final SecureRandom random = new SecureRandom();

    public BaseSsoAuthentication(PrivateKey tokenOwnerKey) {
        this.tokenOwnerKey = tokenOwnerKey;
    }

    /** The holder-of-key token of the caller. */
    public abstract SamlToken getHoKToken();

    /** The token delegated to the called service, or null when no delegation is wanted. */
    public abstract SamlToken getDelegateToken();

    protected PrivateKey getTokenOwnerKey() {
        return tokenOwnerKey;
    }

    @Override
    public void authenticate(HttpRequest request) throws IOException {
        SamlToken hokToken = getHoKToken();
        if (hokToken == null) {
            throw new IOException("No holder-of-key token available for " + request.getRequestLine().getUri());
        }
        String nonce = System.currentTimeMillis() + ":" + Long.toHexString(random.nextLong());
        StringBuilder header = new StringBuilder("SIGN token=\"").append(encode(hokToken.toXml())).append('"');
        SamlToken delegateToken = getDelegateToken();
        if (delegateToken != null && delegateToken != hokToken) {
            header.append(", delegate=\"").append(encode(delegateToken.toXml())).append('"');
        }
        header.append(", nonce=\"").append(nonce).append('"');
        header.append(", signature_alg=\"RSA-SHA256\"");
        header.append(", signature=\"").append(sign(nonce, request)).append('"');
        request.setHeader(AUTHORIZATION_HEADER, header.toString());
    }

    private String sign(String nonce, HttpRequest request) throws IOException {
        String data = nonce + "\n" + request.getRequestLine().getMethod() + "\n" + request.getRequestLine().getUri();
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(tokenOwnerKey);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return DatatypeConverter.printBase64Binary(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to sign the request", e);
        }
    }

    private static String encode(String xml) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return DatatypeConverter.printBase64Binary(bytes.toByteArray());
    }
}
