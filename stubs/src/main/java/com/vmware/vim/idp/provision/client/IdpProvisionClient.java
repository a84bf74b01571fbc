// Stand-in for the identity provider provisioning client.
package com.vmware.vim.idp.provision.client;

import com.vmware.vim.idp.IdpManagement;

/**
 * A logged-in provisioning client.
 */
public interface IdpProvisionClient {

    IdpManagement getProvisioningService();

    /**
     * Logs out.
     */
    void dispose();
}
