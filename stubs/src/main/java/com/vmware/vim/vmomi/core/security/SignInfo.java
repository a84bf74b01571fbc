// Stand-in for the SOAP core signing data of a request (holder-of-key token and key).
package com.vmware.vim.vmomi.core.security;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * What a request is signed with: the token, the key that proves it and the validity of the message.
 */
public interface SignInfo {

    PrivateKey getSignerPrivateKey();

    SamlToken getSamlToken();

    /**
     * How long a signed message stays valid, in milliseconds.
     */
    int getMessageValidity();
}
