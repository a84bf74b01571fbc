package com.vmware.o11n.security.auth;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.VcoSolutionUser;
import ch.dunes.vso.sdk.api.IUserToken;

/**
 * Makes the delegate tokens with which the server acts for a user, locally or on another server.
 */
public interface IDelegateUserTokenManager {

    /**
     * A delegate token of the user for the given solution user.
     */
    DelegatableUserToken<? extends IUserToken> requestDelegateUserTokenFor(
            DelegatableUserToken<IUserToken> localDelegatableToken, VcoSolutionUser solutionUser);

    /**
     * The solution user of this server.
     */
    VcoSolutionUser getLocalVcoSolutionUser();

    /**
     * Turns a delegate token received in wire form into a usable one.
     */
    DelegatableUserToken<? extends IUserToken> prepareDelegateToken(
            DelegatableUserToken<IUserToken> delegatableUserToken);
}
