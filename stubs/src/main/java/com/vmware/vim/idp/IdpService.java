// SKELETON
package com.vmware.vim.idp;

/**
 * SKELETON
 */
public interface IdpService {
}
