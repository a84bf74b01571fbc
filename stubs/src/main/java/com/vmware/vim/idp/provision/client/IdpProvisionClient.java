// SKELETON
package com.vmware.vim.idp.provision.client;

/**
 * SKELETON
 */
public interface IdpProvisionClient {
}
