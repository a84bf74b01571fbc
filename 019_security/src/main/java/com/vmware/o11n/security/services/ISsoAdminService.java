package com.vmware.o11n.security.services;

/**
 * Registers the server in the SSO server and checks SSO logins, at configuration time.
 */
public interface ISsoAdminService {

    /**
     * Registers the server's solution user using an SSO administrator's credentials.
     */
    void createSSOAdminClient(String stsUrl, String ssoAdminUrl, String adminUserName, String adminPassword)
            throws Exception;

    /**
     * True when the SSO server issues a token for the user name and password.
     */
    boolean validateUserLogin(String username, String password, String tokenServiceUrl) throws Exception;

    /**
     * Deletes the server's solution user from the SSO server.
     */
    void removeSolutionUser() throws Exception;
}
