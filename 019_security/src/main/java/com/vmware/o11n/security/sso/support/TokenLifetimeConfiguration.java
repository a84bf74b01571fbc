/*
 * Reads two system properties, both in minutes: how close to expiry a token must be, and how often
 * renewal runs. Each one falls back to its own default (15 and 10) when it is missing, non-numeric
 * or not positive. The two public getters then check the pair together. Unless time-to-expire is
 * strictly greater than the interval, each getter returns its default. For example, 20 and 30 give
 * 15 and 10.
 */
package com.vmware.o11n.security.sso.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenLifetimeConfiguration {
    private static final Logger log = LoggerFactory.getLogger(TokenLifetimeConfiguration.class);

    /* Minimum value 1 */
    private static final String SSO_SECURITY_TOKEN_RENEW_INTERVAL = "com.vmware.vco.sso.renew.check.interval";
    /**
     * Default renew interval, in minutes.
     */
    private static final int DEFAULT_SSO_SECURITY_TOKEN_RENEW_INTERVAL = 10;

    /* Minimum value 2; must be greater than the renew interval */
    private static final String SSO_SECURITY_TOKEN_TIME_TO_EXPIRE = "com.vmware.vco.sso.token.time-to-expire";
    /**
     * Default time-to-expire, in minutes.
     */
    private static final int DEFAULT_SSO_SECURITY_TOKEN_TIME_TO_EXPIRE = 15;

    public static int getSecutiryTokenTimeToExpire() {
        int timeToExpire = getTimeToExpire();
        // Both values are read again on every call. For example, a time-to-expire of 12 with an
        // interval of 12 fails the check, so this returns 15.
        if (!isConfigurationValid(timeToExpire, getRenewInterval())) {
            log.warn("Reseting {} to default value: {} min", SSO_SECURITY_TOKEN_TIME_TO_EXPIRE, DEFAULT_SSO_SECURITY_TOKEN_TIME_TO_EXPIRE);
            return DEFAULT_SSO_SECURITY_TOKEN_TIME_TO_EXPIRE;
        }
        return timeToExpire;
    }

    public static int getSecutiryTokensRenewIntervalInMin() {
        int renewInterval = getRenewInterval();
        if (!isConfigurationValid(getTimeToExpire(), renewInterval)) {
            log.warn("Reseting {} to default value: {} min", SSO_SECURITY_TOKEN_RENEW_INTERVAL, DEFAULT_SSO_SECURITY_TOKEN_RENEW_INTERVAL);
            return DEFAULT_SSO_SECURITY_TOKEN_RENEW_INTERVAL;
        }
        return renewInterval;
    }

    private static boolean isConfigurationValid(int timeToExpire, int renewInterval) {
        // Equal values are rejected: 10 and 10 give false.
        if (timeToExpire > renewInterval) {
            return true;
        }
        log.warn("Invalid value for property: '{}' value: {}. MUST be greater than: {}, value: {}",
                SSO_SECURITY_TOKEN_TIME_TO_EXPIRE, timeToExpire,
                SSO_SECURITY_TOKEN_RENEW_INTERVAL, renewInterval);
        return false;
    }

    /**
     * A value of zero or less falls back to the default without a warning; only text that is not a
     * number logs one.
     */
    private static int getTimeToExpire() {
        int value = DEFAULT_SSO_SECURITY_TOKEN_TIME_TO_EXPIRE;
        String val = System.getProperty(SSO_SECURITY_TOKEN_TIME_TO_EXPIRE);

        if (val != null) {
            try {
                value = Integer.parseInt(val);
                if (value <= 0) {
                    value = DEFAULT_SSO_SECURITY_TOKEN_TIME_TO_EXPIRE;
                }
            } catch (NumberFormatException ex) {
                log.warn("Invalid value for property: '" + SSO_SECURITY_TOKEN_TIME_TO_EXPIRE + "' value: " + val, ex);
                value = DEFAULT_SSO_SECURITY_TOKEN_TIME_TO_EXPIRE;
            }
        }
        return value;
    }

    /**
     * Public and without the cross-check, so it can return an interval that
     * getSecutiryTokensRenewIntervalInMin would replace with the default.
     */
    public static int getRenewInterval() {
        int value = DEFAULT_SSO_SECURITY_TOKEN_RENEW_INTERVAL;
        String val = System.getProperty(SSO_SECURITY_TOKEN_RENEW_INTERVAL);

        if (val != null) {
            try {
                value = Integer.parseInt(val);
                if (value <= 0) {
                    value = DEFAULT_SSO_SECURITY_TOKEN_RENEW_INTERVAL;
                }
            } catch (NumberFormatException ex) {
                log.warn("Invalid value for property: '" + SSO_SECURITY_TOKEN_RENEW_INTERVAL + "' value: " + val, ex);
                value = DEFAULT_SSO_SECURITY_TOKEN_RENEW_INTERVAL;
            }
        }
        return value;
    }
}
