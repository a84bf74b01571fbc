package com.vmware.o11n.security.auth;

/**
 * Names the authentication mode of the server (for example "sso") and the URL clients log in at.
 */
public class AuthenticationProviderConfiguration {

    private final String name;
    private final String loginURL;

    /**
     * Both values are kept as given, null included.
     */
    public AuthenticationProviderConfiguration(String name, String loginURL) {
        this.name = name;
        this.loginURL = loginURL;
    }

    public String getName() {
        return name;
    }

    public String getLoginURL() {
        return loginURL;
    }
}
