package ch.dunes.login;

import ch.dunes.vso.sdk.api.IUserToken;

/**
 * A user token that carries a second token (for example an act-as SAML token) used when the
 * server works on the user's behalf.
 *
 * @param <T> the type of the delegate token
 */
public interface DelegatableUserToken<T extends IUserToken> extends IUserToken {

    /**
     * The id under which this token is registered, or null.
     */
    String getId();

    T getDelegateToken();

    void setDelegateToken(T delegateToken);
}
