// Stand-in for the sign-on server (not rebuilt): the settings of the in-process stand-in, read from system properties.
package com.vmware.vim.sso.standin;

import java.net.URI;
import java.net.URL;

/**
 * Settings of the in-process sign-on stand-in, all read from system properties of this machine:
 * <ul>
 * <li>{@value #URL_PROPERTY}: the address the stand-in answers (scheme, host and port are compared);
 * without it no sign-on server answers;</li>
 * <li>{@value #ADMIN_PROPERTY} and {@value #ADMIN_PASSWORD_PROPERTY}: the first administrator
 * (name@domain) and its password; without them the stand-in has no administrator;</li>
 * <li>{@value #DOMAIN_PROPERTY}: the system domain name (default: the administrator's domain);</li>
 * <li>{@value #CERTIFICATES_PROPERTY}: a file of certificates the stand-in reports as trusted;</li>
 * <li>{@value #STORE_PROPERTY}: a file where the stand-in keeps its directory and token key, so that
 * the processes of this machine that share it (post-installer, server, clients) see one sign-on
 * server; without it everything stays in the memory of the process.</li>
 * </ul>
 */
public final class SsoStandInSettings {

    public static final String URL_PROPERTY = "com.vmware.vim.sso.standin.url";
    public static final String ADMIN_PROPERTY = "com.vmware.vim.sso.standin.admin";
    public static final String ADMIN_PASSWORD_PROPERTY = "com.vmware.vim.sso.standin.adminPassword";
    public static final String DOMAIN_PROPERTY = "com.vmware.vim.sso.standin.domain";
    public static final String CERTIFICATES_PROPERTY = "com.vmware.vim.sso.standin.certificates";
    public static final String STORE_PROPERTY = "com.vmware.vim.sso.standin.store";

    private SsoStandInSettings() {
    }

    /**
     * The system domain setting; without it, the domain of the configured administrator name
     * (name@domain), else "localdomain".
     */
    public static String getSystemDomain() {
        String domain = System.getProperty(DOMAIN_PROPERTY);
        if (domain != null && !domain.trim().isEmpty()) {
            return domain.trim();
        }
        String admin = System.getProperty(ADMIN_PROPERTY);
        int at = admin == null ? -1 : admin.trim().lastIndexOf('@');
        return at > 0 ? admin.trim().substring(at + 1) : "localdomain";
    }

    /** The store file setting, or null. */
    public static java.io.File getStore() {
        String store = System.getProperty(STORE_PROPERTY);
        return store == null || store.trim().isEmpty() ? null : new java.io.File(store.trim());
    }

    /**
     * True when the given address names the configured stand-in (same scheme, host and port).
     */
    public static boolean answers(URI address) {
        String configured = System.getProperty(URL_PROPERTY);
        if (configured == null || configured.trim().isEmpty() || address == null) {
            return false;
        }
        URI own = URI.create(configured.trim());
        return eq(own.getScheme(), address.getScheme()) && eq(own.getHost(), address.getHost())
                && port(own) == port(address);
    }

    public static boolean answers(URL address) {
        try {
            return address != null && answers(address.toURI());
        } catch (java.net.URISyntaxException e) {
            return false;
        }
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private static int port(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }
}
