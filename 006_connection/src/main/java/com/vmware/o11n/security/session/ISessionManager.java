package com.vmware.o11n.security.session;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.IVcoUserToken;

/**
 * Manages the authenticated user sessions of the server.
 */
public interface ISessionManager {

    /**
     * @return the token of the user logged in the session, or null when the session is unknown
     *         or no longer valid
     */
    IVcoUserToken loadTokenForSession(String sessionId);

    /**
     * @return true when the user token and the session token stand for the same authenticated
     *         user; false when the session token is null
     */
    boolean areEquivalent(IUserToken user, IVcoUserToken sessionToken);

    /**
     * @return the delegatable token kept for the session, or null when there is none
     */
    DelegatableUserToken<? extends IUserToken> delegateTokenFor(String sessionId);

    /**
     * Ends the session even when it is still in use.
     */
    void forceUserSessionRelease(String sessionId);
}
