package ch.dunes.vso.sdk.api;

import javax.security.auth.login.LoginException;

/**
 * Entry point of a plug-in: the server creates one adaptor per plug-in and asks it for a factory per session.
 */
public interface IPluginAdaptor {

    /**
     * Called once per session. It can refuse the session through the declared security, login or
     * licence exceptions.
     */
    public IPluginFactory createPluginFactory(String sessionId, String username, String password,
            IPluginNotificationHandler notificationHandler) throws SecurityException, LoginException,
            PluginLicenseException;

    public void setPluginName(String pluginName);

    public void setPluginPublisher(IPluginPublisher pluginPublisher);

    public void installLicenses(PluginLicense[] licenses) throws PluginLicenseException;

    public void uninstallPluginFactory(IPluginFactory plugin);

    public void registerEventPublisher(String type, String id, IPluginEventPublisher publisher);

    public void unregisterEventPublisher(String type, String id, IPluginEventPublisher publisher);

    public void addWatcher(PluginWatcher watcher);

    /**
     * Takes the id that was set on the PluginWatcher passed to addWatcher.
     */
    public void removeWatcher(String watcherId);
}
