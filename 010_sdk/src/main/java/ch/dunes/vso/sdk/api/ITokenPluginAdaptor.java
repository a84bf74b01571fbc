package ch.dunes.vso.sdk.api;

import javax.security.auth.login.LoginException;

/**
 * A plug-in adaptor that logs its sessions in with user tokens instead of a user name and password.
 */
public interface ITokenPluginAdaptor extends IPluginAdaptor {

    /**
     * This is the token form of createPluginFactory. The inherited form that takes a user name and
     * password stays part of the contract.
     */
    public IPluginFactory createPluginFactory(String sessionId, IUserToken token,
            IPluginNotificationHandler notificationHandler) throws SecurityException, LoginException,
            PluginLicenseException;

    public void setAuthenticationService(IAuthenticationService authenticationService);
}
