/*
 * Authenticates HornetQ broker connections by recognising two fixed user names: a session user,
 * whose password is checked against the security service, and a local user, matched against an
 * internal token's password. Lifecycle and user or role management calls change nothing.
 */
package com.vmware.o11n.hornetq.security;

import ch.dunes.util.UserToken;

import com.vmware.o11n.security.VcoSecurityService;

import java.util.Set;

import org.hornetq.core.security.CheckType;
import org.hornetq.core.security.Role;
import org.hornetq.spi.core.security.HornetQSecurityManager;

public class VCOJMSSecurityManager implements HornetQSecurityManager {

    private VcoSecurityService securityService;

    private UserToken internalJmsUser;


    public VCOJMSSecurityManager(final VcoSecurityService securityService, final UserToken internalJmsUser) {
        this.securityService = securityService;
        this.internalJmsUser = internalJmsUser;
    }


    @Override
    public void start() throws Exception {
        // no op
    }


    @Override
    public void stop() throws Exception {
        // no op
    }


    @Override
    public boolean isStarted() {
        // Neither start nor stop keeps state, so the manager always reports itself started.
        return true;
    }


    @Override
    public boolean validateUser(final String user, final String password) {
        // Any other user name, null included, is rejected, because equals is called on the
        // literal.
        if ("session:/".equals(user)) {
            // The password is used as a session key, and the login succeeds only when the service
            // returns a token for it.
            return securityService.loadTokenForSession(password) != null;
        } else if ("local:/".equals(user)) {
            // A null password fails here, since equals returns false for null.
            return String.valueOf(internalJmsUser.getPassword()).equals(password);
        }
        return false;
    }


    @Override
    public boolean validateUserAndRole(final String user, final String password,
            final Set<Role> roles, final CheckType checkType) {
        // FIXME check roles...?
        return validateUser(user, password);
    }


    @Override
    public void addUser(final String user, final String password) {
        // no op
    }


    @Override
    public void removeUser(final String user) {
        // no op
    }


    @Override
    public void addRole(final String user, final String role) {
        // no op
    }


    @Override
    public void removeRole(final String user, final String role) {
        // no op
    }


    @Override
    public void setDefaultUser(final String username) {
        // no op
    }

}
