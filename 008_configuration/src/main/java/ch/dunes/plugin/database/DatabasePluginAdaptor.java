package ch.dunes.plugin.database;

import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginPublisher;
import ch.dunes.vso.sdk.api.PluginWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the adaptors of database plug-ins (the plug-ins whose configuration is the generic
 * database one). It keeps what the server hands to every adaptor: the plug-in name, the
 * publisher, the watchers and the event publishers, and the factories it created. Making a
 * factory and checking licences are left to the plug-in.
 */
public abstract class DatabasePluginAdaptor implements IPluginAdaptor {

    private String pluginName;
    private IPluginPublisher pluginPublisher;
    /**
     * These concurrent collections let the server register and remove entries while the plug-in
     * reads them. They reject null keys and values, so a watcher with a null id throws
     * NullPointerException.
     */
    private final Map<String, PluginWatcher> watchers = new ConcurrentHashMap<String, PluginWatcher>();
    private final Map<String, IPluginEventPublisher> eventPublishers =
            new ConcurrentHashMap<String, IPluginEventPublisher>();
    private final List<IPluginFactory> factories = new CopyOnWriteArrayList<IPluginFactory>();

    @Override
    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    protected String getPluginName() {
        return pluginName;
    }

    @Override
    public void setPluginPublisher(IPluginPublisher pluginPublisher) {
        this.pluginPublisher = pluginPublisher;
    }

    protected IPluginPublisher getPluginPublisher() {
        return pluginPublisher;
    }

    /**
     * Records a factory made by {@link #createPluginFactory}, so that it is known until
     * uninstalled.
     */
    protected <F extends IPluginFactory> F register(F factory) {
        factories.add(factory);
        return factory;
    }

    @Override
    public void uninstallPluginFactory(IPluginFactory plugin) {
        // Removal uses equals. A factory that was never registered is ignored.
        factories.remove(plugin);
    }

    protected List<IPluginFactory> getPluginFactories() {
        // Returns a copy, so callers can iterate while registrations change.
        return new ArrayList<IPluginFactory>(factories);
    }

    @Override
    public void registerEventPublisher(String type, String id, IPluginEventPublisher publisher) {
        // Holds one publisher per type and id; registering again replaces the earlier one.
        eventPublishers.put(type + ":" + id, publisher);
    }

    @Override
    public void unregisterEventPublisher(String type, String id, IPluginEventPublisher publisher) {
        // Only type and id decide what is removed; the publisher argument is not compared.
        eventPublishers.remove(type + ":" + id);
    }

    /**
     * The publisher registered for the object, or null.
     */
    protected IPluginEventPublisher getEventPublisher(String type, String id) {
        return eventPublishers.get(type + ":" + id);
    }

    @Override
    public void addWatcher(PluginWatcher watcher) {
        // Watchers are keyed by id, so a second watcher with the same id replaces the first.
        watchers.put(watcher.getId(), watcher);
    }

    @Override
    public void removeWatcher(String watcherId) {
        watchers.remove(watcherId);
    }

    protected List<PluginWatcher> getWatchers() {
        return new ArrayList<PluginWatcher>(watchers.values());
    }
}
