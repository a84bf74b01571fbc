// SKELETON
package com.vmware.vim.common.ssl;

/**
 * SKELETON
 */
public class AuthSSLProtocolSocketFactory {
}
