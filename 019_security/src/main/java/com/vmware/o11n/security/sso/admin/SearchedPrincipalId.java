package com.vmware.o11n.security.sso.admin;

/**
 * A user or group name typed for a search, split into name and domain. "name@domain" and
 * "domain\name" give both parts; a bare name has no domain.
 */
public final class SearchedPrincipalId {

    private final String name;
    private final String domain;

    private SearchedPrincipalId(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    public static SearchedPrincipalId createFromString(String text) {
        if (text == null) {
            return new SearchedPrincipalId(null, null);
        }
        int backslash = text.indexOf('\\');
        if (backslash >= 0) {
            return new SearchedPrincipalId(text.substring(backslash + 1), text.substring(0, backslash));
        }
        int at = text.lastIndexOf('@');
        if (at >= 0) {
            return new SearchedPrincipalId(text.substring(0, at), text.substring(at + 1));
        }
        return new SearchedPrincipalId(text, null);
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return domain == null ? name : name + "@" + domain;
    }
}
