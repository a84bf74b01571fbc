package com.vmware.o11n.security;

import ch.dunes.vso.sdk.api.ISamlToken;

/**
 * Gets tokens from the SSO token service on the server's behalf.
 */
public interface ISsoTokenServiceAdaptor {

    /**
     * A token that lets the server act as the holder of the given token.
     */
    ISamlToken acquireActAsToken(ISamlToken token);
}
