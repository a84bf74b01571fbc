package ch.dunes.vso.sdk.api;

import java.util.Properties;

/**
 * Receives the events of the watchers a plug-in was given.
 */
public interface IPluginPublisher {

    /**
     * id is the id of the PluginWatcher whose event happened.
     */
    public void pushWatcherEvent(String id, Properties properties);
}
