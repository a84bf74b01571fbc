/*
 * Lists the supported API versions, each mapped to a version code. parseVersion resolves a
 * requested code to its constant and falls back to the newest version for codes it does not know.
 */
package com.vmware.o11n.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public enum ApiVersion {
    V1("5.1.0"),
    V2("5.5.0"),
    V3("5.5.1"),
    V4("5.5.2"),
    /**
     * LATEST shares V4's code, and since parseVersion scans values() in declaration order, "5.5.2"
     * resolves to V4, while an unknown code such as "6.0" yields LATEST.
     */
    LATEST(V4.getVersionCode());

    private final String versionCode;

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiVersion.class);

    private ApiVersion(String versionCode) {
        this.versionCode = versionCode;
    }

    public static ApiVersion parseVersion(String versionCode) throws IllegalArgumentException {
        // Null, empty and whitespace-only codes throw instead of defaulting to LATEST.
        if (!StringUtils.hasText(versionCode)) {
            throw new IllegalArgumentException("Invalid (empty) API version requested");
        }

        for (ApiVersion v : values()) {
            if (v.versionCode.equals(versionCode)) {
                return v;
            }
        }

        if (StringUtils.hasText(versionCode)) {
            LOGGER.debug("Unrecognized version " + versionCode + ". Defaulting to " + LATEST + ".");
        }

        return LATEST;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
