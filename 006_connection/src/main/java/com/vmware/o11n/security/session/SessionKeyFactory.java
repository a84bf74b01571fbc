package com.vmware.o11n.security.session;

import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

/**
 * Computes the keys that identify a user's sessions and shared connections.
 */
public interface SessionKeyFactory {

    /**
     * @return the key of the user's principal for the given access point
     */
    String createPrincipalKey(IUserToken user, AccessPointType accessPointType);

    /**
     * @return the internal key of the user's principal as delegated to the server's own solution
     *         principal
     */
    String createDelegatedForVcoPrincipalKey(IUserToken token);
}
