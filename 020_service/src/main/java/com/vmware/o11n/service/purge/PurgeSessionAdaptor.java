package com.vmware.o11n.service.purge;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.AuthenticationException;
import com.vmware.o11n.security.auth.ITokenValidationProvider;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.session.ISessionManager;
import com.vmware.o11n.security.session.ISessionRegistry;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class validates active user sessions using the authentication mechanism
 * initialized for user authentication. If an active session is found to be no
 * longer valid the session is removed. A special pseudo {@link IStatistics} is returned.
 * The returned value carries no information.
 */
@Component("authenticationSessionPurgeAdaptor")
public class PurgeSessionAdaptor implements IPurgeAdaptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(PurgeSessionAdaptor.class);

    @Autowired
    private ISessionRegistry sessionRegistry;

    @Autowired
    private ITokenValidationProvider validationProvider;

    @Autowired
    private ISessionManager sessionManager;

    @Override
    public IStatistics purge() throws Exception {
        // Each session is checked on its own. One failure only affects that session and the loop
        // goes on.
        List<String> sessions = sessionRegistry.listAllSessions();
        LOGGER.info("Started verification of " + sessions.size() + " session(s) against the authentication provider.");
        int verifiedCounter = 0;
        long startTime = System.currentTimeMillis();
        for (String sessionId : sessions) {
            // get client session
            IVcoUserToken vcoUserToken = sessionRegistry.loadTokenFor(sessionId, false);
            // A null token or delegate means the session has already gone, and it is skipped
            // without being counted.
            if (vcoUserToken == null) {
                // session has already been invalidated
                continue;
            }
            // get delegated token for sessionId
            DelegatableUserToken<? extends IUserToken> delegatableToken = sessionManager.delegateTokenFor(sessionId);
            if (delegatableToken == null) {
                // session has already been invalidated
                continue;
            }
            try {
                // now reauthenticate
                boolean isAuthenticated = validationProvider.validate(delegatableToken, vcoUserToken.getAuthorities());
                if (!isAuthenticated) {
                    LOGGER.info("Session:" + sessionId + " is no longer valid. Removing it.");
                    sessionManager.forceUserSessionRelease(sessionId);
                }
                // Counts every session that was checked, whether it was kept or released. Sessions
                // that threw are not counted.
                verifiedCounter++;
            } catch (AuthenticationException e) {
                // fail to auth - probably expired session from types of auth that needs that
                invalidateSession(sessionId, e);
            } catch (org.springframework.security.core.AuthenticationException e) {
                // fail to auth - probably expired session from types of auth that needs that - e.g. ldap auth
                invalidateSession(sessionId, e);
            } catch (Exception e) {
                // Other errors leave the session in place. They are only logged.
                LOGGER.error(e.getMessage(), e);
            }
        }
        long totalTime = System.currentTimeMillis() - startTime;
        LOGGER.info("Verified " + verifiedCounter + " unique session(s) in " + totalTime + "ms.");
        // Results go to the log only; the returned statistics carry no data.
        return NullStatistics.NULL_TASK_INFO;
    }

    private void invalidateSession(String sessionId, Exception e) {
        // Releases the session when the provider rejects it with an authentication exception, of
        // either the product type or the Spring Security type.
        LOGGER.error("Error while re-authenticating session:" + sessionId + "(" + e.getMessage() + "). This session will be invalidated.");
        LOGGER.debug(e.getMessage(), e);
        sessionManager.forceUserSessionRelease(sessionId);
    }
}
