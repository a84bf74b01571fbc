/*
 * Turns an incoming user token into an authenticated IVcoUserToken. Internal tokens get a freshly
 * built internal-user token without calling the security service. Tokens that are already
 * authenticated pass through unchanged. Unauthenticated tokens and plain UserTokens go to
 * VcoSecurityService.authenticate, and a null result from any non-internal path ends in a
 * LoginException.
 */
package com.vmware.o11n.service.support;

import ch.dunes.model.users.VSOInternalUser;
import ch.dunes.util.InternalUserToken;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;
import com.vmware.o11n.security.auth.ldap.VcoUserAuthenticationToken;

import java.util.ArrayList;

import javax.security.auth.login.LoginException;

public class AuthenticationHelper {

    private VcoSecurityService vcoSecurity;

    public AuthenticationHelper(VcoSecurityService vcoSecurity) {
        this.vcoSecurity = vcoSecurity;
    }

    /**
     * Authenticate the used by some token.
     * 
     * @param user
     *            token
     * @return IVcoUserToken
     * @throws LoginException
     *             if user is not found
     */
    public IVcoUserToken authenticateUser(IUserToken user) throws LoginException {

        IVcoUserToken authenticatedUser = null;

        // Internal tokens skip the null check below, so this path never throws.
        if (isInternalUser(user)) {

            authenticatedUser = new InternalVcoUserAuthenticationToken();

        } else {
            if (user instanceof AbstractVcoUserAuthenticationToken) {

                AbstractVcoUserAuthenticationToken token =
                        (AbstractVcoUserAuthenticationToken) user;

                // Only unauthenticated tokens reach the security service; an authenticated one is
                // returned as is.
                if (!token.isAuthenticated()) {

                    authenticatedUser = vcoSecurity.authenticate(token);
                } else {

                    authenticatedUser = token;
                }
            } else if (user instanceof UserToken) {
                // A plain UserToken is wrapped so that the security service receives the token
                // type it authenticates.
                VcoUserAuthenticationToken token =
                        new VcoUserAuthenticationToken((UserToken) user);
                authenticatedUser = vcoSecurity.authenticate(token);
            }

            // Also catches a null user or a token of any other type, since neither instanceof
            // branch matches and the result stays null.
            if (authenticatedUser == null) {
                throw new LoginException("User not found (see server logs)");
            }
        }

        return authenticatedUser;
    }

    /**
     * Check if current user token represents internal(server) user.
     * 
     * @param user
     *            user token
     * @return true if token is internal
     */
    private boolean isInternalUser(IUserToken user) {
        return (user instanceof InternalUserToken) ? true : false;
    }

    /**
     * This token is used for internally generated authentication token
     * 
     */
    private static class InternalVcoUserAuthenticationToken extends VcoUserAuthenticationToken {

        private static final long serialVersionUID = -1941803249728569843L;

        public InternalVcoUserAuthenticationToken() {
            // Built with an empty list and a VSOInternalUser as its VSO user.
            super(new InternalUserToken(), new ArrayList());
            setVSOUser(new VSOInternalUser());
        }
    }

}
