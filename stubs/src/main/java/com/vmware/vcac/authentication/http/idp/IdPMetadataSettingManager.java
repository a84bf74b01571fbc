// Stand-in for the automation platform's IdP metadata manager: IdP configurations per tenant, looked up once and kept.
package com.vmware.vcac.authentication.http.idp;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.identity.websso.client.MetadataSettings;

/**
 * Keeps the IdP configuration of each tenant in the metadata settings (by tenant alias), asking the
 * retriever the first time.
 */
public class IdPMetadataSettingManager {

    private final MetadataSettings metadataSettings;
    private final IdpMetadataSettingRetriever retriever;

    public IdPMetadataSettingManager(MetadataSettings metadataSettings, IdpMetadataSettingRetriever retriever) {
        this.metadataSettings = metadataSettings;
        this.retriever = retriever;
    }

    public MetadataSettings getMetadataSettings() {
        return metadataSettings;
    }

    public IDPConfiguration getIdPConfiguration(String tenant) {
        IDPConfiguration configuration = metadataSettings.getIDPConfiguration(tenant);
        if (configuration == null) {
            configuration = retriever.getIdPConfiguration(tenant);
            if (configuration != null) {
                metadataSettings.addIDPConfiguration(configuration);
            }
        }
        return configuration;
    }

    /** Forgets the configuration of a tenant so it is looked up again. */
    public void evict(String tenant) {
        metadataSettings.removeIDPConfiguration(tenant);
    }
}
