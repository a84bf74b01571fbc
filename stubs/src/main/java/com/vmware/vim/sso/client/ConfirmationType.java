// Stand-in for the sign-on token client: how a token proves its holder.
package com.vmware.vim.sso.client;

/**
 * Bearer tokens are used as they are; holder-of-key tokens must be used together with the key of
 * their confirmation certificate.
 */
public enum ConfirmationType {
    BEARER, HOLDER_OF_KEY
}
