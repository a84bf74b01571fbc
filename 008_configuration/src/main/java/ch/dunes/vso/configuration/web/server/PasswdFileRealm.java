package ch.dunes.vso.configuration.web.server;

import ch.dunes.vso.configuration.web.commons.login.User;
import ch.dunes.vso.configuration.web.commons.login.UserFactory;

import java.security.Principal;
import java.util.Collections;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container realm of the configuration pages: checks a login against the digests of the user file
 * (UserFactory, passwd.properties). Every user of the file gets the role {@link #ROLE}.
 */
public class PasswdFileRealm extends RealmBase {
    private static final Logger log = LoggerFactory.getLogger(PasswdFileRealm.class);

    public static final String ROLE = "configurator";

    @Override
    public Principal authenticate(String username, String credentials) {
        // A null name or password is refused before the user file is read.
        if (username == null || credentials == null) {
            return null;
        }
        try {
            User user = UserFactory.getFactory().authenticate(username, credentials);
            if (user == null) {
                log.info("Login refused for user '{}'", username);
                return null;
            }
            // The password is passed as null because the realm never holds a clear one. ROLE is
            // the only role given.
            return new GenericPrincipal(user.getUsername(), null, Collections.singletonList(ROLE), user);
        } catch (Exception e) {
            // Any failure to read the user file is logged and counts as a refused login. The
            // exception never reaches the container.
            log.error("Cannot read the user file", e);
            return null;
        }
    }

    @Override
    protected String getName() {
        return "PasswdFileRealm";
    }

    /**
     * The file holds digests only; a clear password is never available.
     */
    @Override
    protected String getPassword(String username) {
        return null;
    }

    @Override
    protected Principal getPrincipal(String username) {
        try {
            // This is the same principal as in authenticate, but without a password check. It is
            // null when the user is unknown or the file cannot be read.
            User user = UserFactory.getFactory().find(username);
            if (user != null) {
                return new GenericPrincipal(user.getUsername(), null, Collections.singletonList(ROLE), user);
            }
        } catch (Exception e) {
            log.error("Cannot read the user file", e);
        }
        return null;
    }
}
