package ch.dunes.util.network;

/**
 * Helpers on host names and addresses, IPv6 literals included.
 */
public final class IPHelper {

    public static final String DEFAULT_FACTORY_PORT = "8281";

    private IPHelper() {
    }

    /**
     * True for an IPv6 literal (with or without brackets).
     */
    public static boolean isIpV6Address(String host) {
        if (host == null) {
            return false;
        }
        // Brackets and a zone suffix such as "%eth0" are dropped before the check, so
        // "[fe80::1%eth0]" counts as IPv6.
        String bare = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        int zone = bare.indexOf('%');
        if (zone > 0) {
            bare = bare.substring(0, zone);
        }
        if (bare.indexOf(':') < 0) {
            return false;
        }
        for (int i = 0; i < bare.length(); i++) {
            char c = bare.charAt(i);
            // Only the characters are checked, not the layout: the dots allow an embedded IPv4
            // tail, and "abc:80" passes too.
            if (!(Character.digit(c, 16) >= 0 || c == ':' || c == '.')) {
                return false;
            }
        }
        return true;
    }

    /**
     * The host as it goes in a URL: an IPv6 literal is put in brackets.
     */
    public static String escapeHost(String host) {
        if (host != null && isIpV6Address(host) && !host.startsWith("[")) {
            return "[" + host + "]";
        }
        return host;
    }

    /**
     * protocol://host:port followed by the path parts.
     */
    public static String buildEscapedUrl(String protocol, String host, String port, String[] pathParts) {
        StringBuilder url = new StringBuilder();
        url.append(protocol).append("://").append(escapeHost(host));
        if (port != null && port.length() > 0) {
            url.append(':').append(port);
        }
        if (pathParts != null) {
            // Path parts are appended as given with no separator, so each part must carry its own
            // leading slash.
            for (String part : pathParts) {
                if (part != null) {
                    url.append(part);
                }
            }
        }
        return url.toString();
    }

    /**
     * The connection string of a remote server for a factory client: "host:port", from a server
     * URI given as "host", "host:port" or "scheme://host[:port][/...]" (IPv6 hosts in brackets).
     */
    public static String getFactoryClientConnectionString(String serverUri) {
        if (serverUri == null) {
            return null;
        }
        String rest = serverUri.trim();
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        String host;
        String port = null;
        if (rest.startsWith("[")) {
            int end = rest.indexOf(']');
            host = rest.substring(0, end + 1);
            if (end + 1 < rest.length() && rest.charAt(end + 1) == ':') {
                port = rest.substring(end + 2);
            }
        } else if (isIpV6Address(rest) && rest.indexOf(':') != rest.lastIndexOf(':')) {
            host = escapeHost(rest);
        } else {
            int colon = rest.lastIndexOf(':');
            host = colon >= 0 ? rest.substring(0, colon) : rest;
            port = colon >= 0 ? rest.substring(colon + 1) : null;
        }
        return host + ":" + (port != null && port.length() > 0 ? port : DEFAULT_FACTORY_PORT);
    }
}
