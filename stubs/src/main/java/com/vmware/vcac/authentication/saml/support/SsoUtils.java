// Stand-in for the automation platform's SAML token helpers: token lifetime bounds and validity check.
package com.vmware.vcac.authentication.saml.support;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.vmware.vim.sso.client.SamlToken;

/**
 * SAML token helpers.
 */
public final class SsoUtils {

    /** Longest lifetime asked of the STS; the system property sso.token.max.lifetime.seconds overrides it. */
    private static final long MAX_TOKEN_LIFETIME_SECONDS =
            Long.getLong("sso.token.max.lifetime.seconds", TimeUnit.DAYS.toSeconds(90));

    private SsoUtils() {
    }

    /**
     * The requested lifetime in seconds, at least one second and at most the configured maximum.
     */
    public static long computeTokenLifetime(long requestedSeconds) {
        return Math.max(1L, Math.min(requestedSeconds, MAX_TOKEN_LIFETIME_SECONDS));
    }

    /**
     * True when the token exists and now lies between its start and expiration times.
     */
    public static boolean isValid(SamlToken token) {
        if (token == null) {
            return false;
        }
        Date now = new Date();
        Date start = token.getStartTime();
        Date expiration = token.getExpirationTime();
        return (start == null || !now.before(start)) && (expiration == null || now.before(expiration));
    }
}
