// Stand-in for the web single-sign-on client: in-memory identity provider configurations.
package com.vmware.identity.websso.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps identity provider configurations in memory; a later configuration replaces an earlier one
 * with the same alias.
 */
public class MetadataSettingsImpl implements MetadataSettings {

    private final Map<String, IDPConfiguration> _configurations = new ConcurrentHashMap<String, IDPConfiguration>();

    public MetadataSettingsImpl() {
    }

    @Override
    public void addIDPConfiguration(IDPConfiguration configuration) {
        _configurations.put(configuration.getAlias(), configuration);
    }

    @Override
    public IDPConfiguration getIDPConfiguration(String alias) {
        return alias == null ? null : _configurations.get(alias);
    }

    @Override
    public Collection<IDPConfiguration> getIDPConfigurations() {
        return new ArrayList<IDPConfiguration>(_configurations.values());
    }

    @Override
    public boolean removeIDPConfiguration(String alias) {
        return alias != null && _configurations.remove(alias) != null;
    }
}
