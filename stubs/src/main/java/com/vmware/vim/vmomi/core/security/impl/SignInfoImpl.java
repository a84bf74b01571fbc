// Stand-in for the SOAP core signing data implementation.
package com.vmware.vim.vmomi.core.security.impl;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.security.SignInfo;

import java.security.PrivateKey;

/**
 * Signing data; a null key means the bearer token is sent unsigned.
 */
public class SignInfoImpl implements SignInfo {

    private static final int DEFAULT_MESSAGE_VALIDITY_MS = 10 * 60 * 1000;

    private final PrivateKey _key;
    private final SamlToken _token;
    private final int _messageValidity;

    public SignInfoImpl(PrivateKey key, SamlToken token) {
        this(key, token, DEFAULT_MESSAGE_VALIDITY_MS);
    }

    public SignInfoImpl(PrivateKey key, SamlToken token, int messageValidity) {
        _key = key;
        _token = token;
        _messageValidity = messageValidity;
    }

    @Override
    public PrivateKey getSignerPrivateKey() {
        return _key;
    }

    @Override
    public SamlToken getSamlToken() {
        return _token;
    }

    @Override
    public int getMessageValidity() {
        return _messageValidity;
    }
}
