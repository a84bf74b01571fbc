// Stand-in for the web single-sign-on client: the identity provider configurations known to the client.
package com.vmware.identity.websso.client;

import java.util.Collection;

/**
 * Keeps identity provider configurations by alias.
 */
public interface MetadataSettings {

    void addIDPConfiguration(IDPConfiguration configuration);

    IDPConfiguration getIDPConfiguration(String alias);

    Collection<IDPConfiguration> getIDPConfigurations();

    boolean removeIDPConfiguration(String alias);
}
