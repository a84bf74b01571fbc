package com.vmware.o11n.security.session;

import java.util.List;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.vso.sdk.api.IUserToken;

/**
 * Store of the delegatable tokens whose lifetime the server manages (renews before expiry).
 */
public interface ManagedTokenRegistry {

    /**
     * @param before expiration time limit, in milliseconds since the epoch
     * @param after tokens expiring before this time (already expired) are left out
     * @param tokenType kind of delegated token, for example "saml"
     * @return the tokens of that kind expiring between after and before
     */
    <T extends IUserToken> List<DelegatableUserToken<T>> findTokensExpiringBefore(long before, long after, String tokenType);

    /**
     * Stores the token again after its delegate token changed.
     */
    void update(DelegatableUserToken<? extends IUserToken> token);
}
