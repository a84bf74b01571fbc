package com.vmware.o11n.security.util;

import ch.dunes.util.EncryptHelper;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.PasswordTokenUtils;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.auth.IVcoUserToken;

/**
 * Turns the user name and password stored with a workflow run or a task back into an
 * authenticated user. The password field holds either the (encrypted) password or the session
 * the run was started in (see {@link PasswordTokenUtils}).
 */
public final class TokenHelper {

    private TokenHelper() {
    }

    /**
     * Authenticates the stored user and opens a session for it.
     */
    public static IVcoUserToken userTokenFrom(String userName, String password, VcoSecurityService securityService) {
        // The session is kept in this form.
        return userTokenFrom(userName, password, securityService, true);
    }

    /**
     * The user of the stored session (null when that session no longer exists, e.g. after a
     * restart), or the stored user authenticated with its password; a session is kept only when
     * keepSession is true.
     */
    public static IVcoUserToken userTokenFrom(String userName, String password, VcoSecurityService securityService,
            boolean keepSession) {
        String sessionId = PasswordTokenUtils.extractSessionId(password);
        // A stored session takes precedence over the user name and is not checked against it.
        // keepSession does not apply here.
        if (sessionId != null) {
            return securityService.loadTokenForSession(sessionId);
        }
        // The password is decrypted only when it is not a session reference.
        return securityService.authenticate(new UserToken(userName, EncryptHelper.decrypt(password)), keepSession);
    }

    /**
     * A new session forked from the stored session when that session holds a delegate token;
     * null otherwise.
     */
    public static IVcoUserToken delegatableUserTokenFrom(String userName, String password,
            VcoSecurityService securityService) {
        String sessionId = PasswordTokenUtils.extractSessionId(password);
        // A stored password without a session gives null too, and no fork is tried.
        if (sessionId == null || securityService.delegateTokenFor(sessionId) == null) {
            return null;
        }
        return securityService.forkSession(sessionId);
    }
}
