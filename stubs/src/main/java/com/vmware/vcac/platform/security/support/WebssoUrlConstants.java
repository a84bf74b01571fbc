// Stand-in for the automation platform's SSO URL builder: admin and STS URLs of a tenant on a given SSO host.
package com.vmware.vcac.platform.security.support;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the SSO admin and STS service URLs for a tenant. The host is either "host[:port]" (https is
 * assumed) or a full base URL.
 */
public final class WebssoUrlConstants {

    public static final String ADMIN_SSO_PATH = "sso-adminserver/sdk/";
    public static final String STS_PATH = "sts/STSService/";

    private WebssoUrlConstants() {
    }

    public static URL buildAdminSsoURL(String host, String tenant) {
        return build(host, ADMIN_SSO_PATH + tenant);
    }

    public static URL buildStsURL(String host, String tenant) {
        return build(host, STS_PATH + tenant);
    }

    private static URL build(String host, String path) {
        String base = host.contains("://") ? host : "https://" + host;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        try {
            return new URL(base + path);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid SSO host '" + host + "'", e);
        }
    }
}
