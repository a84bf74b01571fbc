// Stand-in for the automation platform's IdP configuration lookup contract.
package com.vmware.vcac.authentication.http.idp;

import com.vmware.identity.websso.client.IDPConfiguration;

/**
 * Gives the IdP configuration of a tenant.
 */
public interface IdpMetadataSettingRetriever {

    IDPConfiguration getIdPConfiguration(String tenant);
}
