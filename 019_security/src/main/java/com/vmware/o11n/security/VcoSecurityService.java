package com.vmware.o11n.security;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.VcoSolutionUser;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.IVcoUserToken;

/**
 * Authenticates users and keeps their sessions and delegate tokens on the server.
 */
public interface VcoSecurityService {

    /**
     * Authenticates the user and opens a session for it.
     */
    IVcoUserToken authenticate(IUserToken token);

    /**
     * Authenticates the user coming in through the given access point and opens a session for it.
     */
    IVcoUserToken authenticate(IUserToken token, AccessPointType accessPointType);

    /**
     * Authenticates the user; a session is kept only when keepSession is true.
     */
    IVcoUserToken authenticate(IUserToken token, boolean keepSession);

    /**
     * Authenticates the user for a workflow run on its behalf.
     */
    IVcoUserToken createWorkflowTokenAuthentication(IUserToken token);

    /**
     * The token of a live session, or null.
     */
    IVcoUserToken loadTokenForSession(String sessionId);

    /**
     * Opens a new session for the user of the given session.
     */
    IVcoUserToken forkSession(String sessionId);

    /**
     * The session the given session was forked from, or null.
     */
    String getParentSessionId(String sessionId);

    /**
     * Closes the session; the callback, if any, is told afterwards.
     */
    void invalidateUserSession(String sessionId, SessionInvalidateCallback callback);

    /**
     * The delegate token registered for the session, or null.
     */
    DelegatableUserToken<? extends IUserToken> delegateTokenFor(String sessionId);

    /**
     * A delegate token of the session's user for the given solution user.
     */
    DelegatableUserToken<? extends IUserToken> delegateTokenFor(String sessionId, VcoSolutionUser solutionUser);

    /**
     * True when a delegate token can be made from the token: it already is one, or the providers
     * can delegate a user name and password login. Without providers it is always false.
     */
    boolean canCreateDelegatableUserToken(IUserToken token);

    /**
     * Makes and registers a delegate token of the user for the session.
     */
    DelegatableUserToken<? extends IUserToken> createDelegatableToken(String sessionId, IUserToken token);

    /**
     * Keeps the delegate token under the session id, replacing any earlier one; a null id or token
     * is ignored.
     */
    void registerDelegateTokenFor(String sessionId, DelegatableUserToken<? extends IUserToken> delegatableToken);

    /**
     * The solution user of this server.
     */
    VcoSolutionUser getLocalVcoSolutionUser();
}
