// Stand-in for the automation platform's REST client URL helpers.
package com.vmware.vcac.platform.rest.client.support;

/**
 * URL helpers.
 */
public final class ClientUtil {

    private ClientUtil() {
    }

    /**
     * "schema://host[:port]/[path/]"; the result always ends with a slash so relative endpoint
     * paths can be appended directly.
     */
    public static String buildServiceUrl(String schema, String host, String port, String path) {
        StringBuilder url = new StringBuilder();
        url.append(schema == null || schema.isEmpty() ? "https" : schema).append("://").append(host);
        if (port != null && !port.isEmpty()) {
            url.append(':').append(port);
        }
        url.append('/');
        if (path != null && !path.isEmpty()) {
            String trimmed = path.startsWith("/") ? path.substring(1) : path;
            url.append(trimmed);
            if (!trimmed.isEmpty() && !trimmed.endsWith("/")) {
                url.append('/');
            }
        }
        return url.toString();
    }
}
