package com.vmware.o11n.configuration.authentication.sso;

/**
 * Service giving access to the SSO keystore and solution user.
 */
public interface ISSOKeystoreService {

    /**
     * Initialize keystore.
     */
    void initKeystore();

    /**
     * @return The solution user.
     */
    String getSolutionUser();

    /**
     * @return The solution user, UPN formated.
     */
    String getSolutionUserUPNFormatted();

}
