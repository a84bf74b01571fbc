/*
 * Decides whether a server certificate is trusted by comparing its thumbprint with those held in
 * the shared JSSECACertsCache, answering MATCH or UNKNOWN; the success callback does nothing.
 */
package com.vmware.o11n.security.sso.admin;

import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

public class JSSECacertsThumbprintVerifier implements ThumbprintVerifier {

    private JSSECACertsCache cache = JSSECACertsCache.getInstance();

    public ThumbprintVerifier.Result verify(String thumbprint) {

        // Uppercased and trimmed before an exact equals, so a cached thumbprint matches only if it
        // is stored in uppercase with no surrounding spaces.
        thumbprint = thumbprint.toUpperCase().trim();
        String[] thumbs = cache.getThumbprints();

        for (String thumb : thumbs) {
            if (thumb.equals(thumbprint)) {
                return ThumbprintVerifier.Result.MATCH;
            }
        }

        return ThumbprintVerifier.Result.UNKNOWN;
    }

    public void onSuccess(X509Certificate[] chain, String thumbprint, ThumbprintVerifier.Result verifyResult,
            boolean trustedChain, boolean verifiedAssertions) throws SSLException {
        // do nothing
    }

}
