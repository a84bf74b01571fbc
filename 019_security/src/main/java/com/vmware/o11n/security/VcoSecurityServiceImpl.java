package com.vmware.o11n.security;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.SamlXmlToken;
import ch.dunes.login.VcoSolutionUser;
import ch.dunes.login.ldap.LdapAuthenticationException;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.login.ldap.LdapUserHelper;
import ch.dunes.model.users.VSOUser;
import ch.dunes.util.InternalUserToken;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import com.vmware.o11n.security.auth.IDelegateUserTokenManager;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;
import com.vmware.o11n.security.auth.impl.AuthenticationProviderManager;
import com.vmware.o11n.security.auth.impl.VcoAuthenticationProvider;
import com.vmware.o11n.security.auth.ldap.VcoUserAuthenticationToken;
import com.vmware.o11n.security.session.ISessionManager;
import com.vmware.o11n.security.session.ISessionRegistry;
import com.vmware.o11n.service.ldap.ILdapCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;

/**
 * Authenticates the users of the server and keeps their sessions and delegate tokens in memory.
 * User name and password logins are checked against the directory (ILdapCenter) and get
 * administrator rights through the group named by ch.dunes.ldap.vso-admin-group; when SSO
 * authentication providers are beans they authenticate instead, and make the delegate tokens.
 */
public class VcoSecurityServiceImpl implements VcoSecurityService, ISessionManager, ISessionRegistry {

    private static final Logger log = LoggerFactory.getLogger(VcoSecurityServiceImpl.class);

    /**
     * Read at every directory login, so changes apply to the next login; unset or blank means no
     * directory user becomes an administrator.
     */
    static final String ADMIN_GROUP_PROPERTY = "ch.dunes.ldap.vso-admin-group";

    @Autowired(required = false)
    private ILdapCenter ldapCenter;

    // looked up at the first login: the sign-on mode's provider is a @Bean declared as an AuthenticationProvider
    @Autowired(required = false)
    @Lazy
    private List<VcoAuthenticationProvider> providers;

    @Autowired(required = false)
    private IDelegateUserTokenManager delegateUserTokenManager;

    /**
     * Keyed by the session id of each token's own server user; entries are removed only through
     * invalidateUserSession.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    /**
     * Keyed by session id like sessions, but registerDelegateTokenFor does not check that the
     * session is open.
     */
    private final Map<String, DelegatableUserToken<? extends IUserToken>> delegateTokens =
            new ConcurrentHashMap<String, DelegatableUserToken<? extends IUserToken>>();

    public void setLdapCenter(ILdapCenter ldapCenter) {
        this.ldapCenter = ldapCenter;
    }

    public void setProviders(List<VcoAuthenticationProvider> providers) {
        this.providers = providers;
    }

    public void setDelegateUserTokenManager(IDelegateUserTokenManager delegateUserTokenManager) {
        this.delegateUserTokenManager = delegateUserTokenManager;
    }

    @Override
    public IVcoUserToken authenticate(IUserToken token) {
        return authenticate(token, AccessPointType.other);
    }

    @Override
    public IVcoUserToken authenticate(IUserToken token, AccessPointType accessPointType) {
        // login leaves the token without a session of its own; openSession sets the id that the
        // debug line reports.
        IVcoUserToken result = login(token);
        openSession(result, null);
        if (log.isDebugEnabled()) {
            log.debug("User '" + result.getPrincipal() + "' logged in through " + accessPointType + ", session "
                    + result.getSessionId());
        }
        return result;
    }

    @Override
    public IVcoUserToken authenticate(IUserToken token, boolean keepSession) {
        IVcoUserToken result = login(token);
        // Without keepSession the result keeps the session id login gave it: none for a directory
        // login, the live session's own for a copied token.
        if (keepSession) {
            openSession(result, null);
        }
        return result;
    }

    @Override
    public IVcoUserToken createWorkflowTokenAuthentication(IUserToken token) {
        // a token of a live session runs the workflow in a session of its own, forked from it
        if (token instanceof IVcoUserToken) {
            String sessionId = ((IVcoUserToken) token).getSessionId();
            if (sessionId != null && sessions.containsKey(sessionId)) {
                return forkSession(sessionId);
            }
        }
        IVcoUserToken result;
        // SAML XML tokens go through login; every other token must come back authenticated from
        // the delegated provider call.
        AuthenticationProviderManager manager = providerManager();
        if (manager != null && !(token instanceof SamlXmlToken)) {
            result = manager.authenticateDelegatedForVco(toAuthentication(token));
            if (result == null || !result.isAuthenticated()) {
                throw new BadCredentialsException("Unable to authenticate user: " + token.getPrincipal());
            }
        } else {
            result = login(token);
        }
        openSession(result, null);
        // The delegate token is registered under the id openSession has just set, so it is removed
        // together with the session.
        if (result.getToken() instanceof DelegatableUserToken) {
            delegateTokens.put(result.getSessionId(), (DelegatableUserToken<? extends IUserToken>) result.getToken());
        }
        return result;
    }

    @Override
    public IVcoUserToken loadTokenForSession(String sessionId) {
        return loadTokenFor(sessionId, true);
    }

    @Override
    public IVcoUserToken forkSession(String sessionId) {
        // A null id and a closed session both throw.
        Session parent = sessionId == null ? null : sessions.get(sessionId);
        if (parent == null) {
            throw new IllegalStateException("No active session with id: " + sessionId);
        }
        // Forking counts as use of the parent session.
        parent.touch();
        // The copy shares the parent's server user, so openSession's clone keeps the parent's
        // session id unchanged.
        IVcoUserToken fork = copyOf(parent.token);
        openSession(fork, sessionId);
        // The fork holds the same delegate token object as its parent, under its own id.
        DelegatableUserToken<? extends IUserToken> delegate = delegateTokens.get(sessionId);
        if (delegate != null) {
            delegateTokens.put(fork.getSessionId(), delegate);
        }
        return fork;
    }

    @Override
    public String getParentSessionId(String sessionId) {
        Session session = sessionId == null ? null : sessions.get(sessionId);
        return session == null ? null : session.parentSessionId;
    }

    @Override
    public void invalidateUserSession(String sessionId, SessionInvalidateCallback callback) {
        // A null id is ignored, and the callback is not called.
        if (sessionId == null) {
            return;
        }
        Session removed = sessions.remove(sessionId);
        // Removed even when no session was open under this id, since delegate tokens can be
        // registered without one.
        delegateTokens.remove(sessionId);
        if (removed != null) {
            log.debug("Session {} of '{}' closed", sessionId, removed.token.getPrincipal());
        }
        // Called whether or not a session was removed.
        if (callback != null) {
            callback.onSessionInvalidate(sessionId);
        }
    }

    @Override
    public DelegatableUserToken<? extends IUserToken> delegateTokenFor(String sessionId) {
        return sessionId == null ? null : delegateTokens.get(sessionId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public DelegatableUserToken<? extends IUserToken> delegateTokenFor(String sessionId, VcoSolutionUser solutionUser) {
        DelegatableUserToken<? extends IUserToken> local = delegateTokenFor(sessionId);
        // Without a registered delegate token, one is made from the session's login token and
        // registered; that needs providers.
        if (local == null) {
            IVcoUserToken token = loadTokenForSession(sessionId);
            if (token == null) {
                throw new IllegalStateException("No active session with id: " + sessionId);
            }
            local = createDelegatableToken(sessionId, token.getToken());
        }
        // Checked only after the local delegate token is made, so that token stays registered even
        // when this throws.
        if (delegateUserTokenManager == null) {
            throw new NotDelegableTokenException("No delegate tokens can be made for " + solutionUser
                    + ": the server has no SSO solution user");
        }
        return delegateUserTokenManager.requestDelegateUserTokenFor((DelegatableUserToken<IUserToken>) local,
                solutionUser);
    }

    @Override
    public boolean canCreateDelegatableUserToken(IUserToken token) {
        // Without providers no delegate token can be made.
        if (token == null || providerManager() == null) {
            return false;
        }
        if (token instanceof DelegatableUserToken) {
            return true;
        }
        // Internal server users are never delegated, whether wrapped in a server token or not.
        IUserToken inner = token instanceof IVcoUserToken ? ((IVcoUserToken) token).getToken() : token;
        if (inner instanceof UserToken && InternalUserToken.isInternal((UserToken) inner)) {
            return false;
        }
        // Only user name and password logins and provider authentications can be exchanged for a
        // delegate token.
        return inner instanceof IUsernamePasswordToken || token instanceof AbstractVcoUserAuthenticationToken;
    }

    @Override
    public DelegatableUserToken<? extends IUserToken> createDelegatableToken(String sessionId, IUserToken token) {
        DelegatableUserToken<? extends IUserToken> delegate;
        // A token that already is a delegate token is registered as is, without the provider
        // checks.
        if (token instanceof DelegatableUserToken) {
            delegate = (DelegatableUserToken<? extends IUserToken>) token;
        } else {
            if (!canCreateDelegatableUserToken(token)) {
                throw new NotDelegableTokenException("The token of '" + (token == null ? null : token.getPrincipal())
                        + "' cannot be delegated");
            }
            // providerManager() is not null here: canCreateDelegatableUserToken returned false
            // without providers.
            IVcoUserToken delegated = providerManager().authenticateDelegatedForVco(toAuthentication(token));
            if (delegated == null || !(delegated.getToken() instanceof DelegatableUserToken)) {
                throw new NotDelegableTokenException("No delegate token for '" + token.getPrincipal() + "'");
            }
            delegate = (DelegatableUserToken<? extends IUserToken>) delegated.getToken();
        }
        registerDelegateTokenFor(sessionId, delegate);
        return delegate;
    }

    @Override
    public void registerDelegateTokenFor(String sessionId, DelegatableUserToken<? extends IUserToken> delegatableToken) {
        if (sessionId == null || delegatableToken == null) {
            return;
        }
        delegateTokens.put(sessionId, delegatableToken);
    }

    @Override
    public VcoSolutionUser getLocalVcoSolutionUser() {
        return delegateUserTokenManager == null ? null : delegateUserTokenManager.getLocalVcoSolutionUser();
    }

    // ISessionManager

    @Override
    public boolean areEquivalent(IUserToken user, IVcoUserToken sessionToken) {
        if (sessionToken == null || user == null) {
            return false;
        }
        // The user may be the session token itself, an equal one, or the login token it wraps.
        if (user == sessionToken || user.equals(sessionToken) || user.equals(sessionToken.getToken())) {
            return true;
        }
        // Two server tokens also match when they carry the same session id.
        if (user instanceof IVcoUserToken) {
            String sessionId = ((IVcoUserToken) user).getSessionId();
            return sessionId != null && sessionId.equals(sessionToken.getSessionId());
        }
        return false;
    }

    @Override
    public void forceUserSessionRelease(String sessionId) {
        invalidateUserSession(sessionId, null);
    }

    // ISessionRegistry

    @Override
    public List<String> listAllSessions() {
        // A copy of the ids at this moment; sessions opened or closed later do not change it.
        return new ArrayList<String>(sessions.keySet());
    }

    @Override
    public IVcoUserToken loadTokenFor(String sessionId, boolean touch) {
        // With touch false the session is read without counting as used.
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null) {
            return null;
        }
        if (touch) {
            session.touch();
        }
        return session.token;
    }

    /**
     * The authenticated user of the token, without a session yet; refuses bad credentials.
     */
    private IVcoUserToken login(IUserToken token) {
        if (token == null) {
            throw new BadCredentialsException("No user token");
        }
        // A live session's authenticated token is copied, not checked again, so no credentials are
        // needed; the copy gets its own session in openSession.
        if (token instanceof IVcoUserToken && ((IVcoUserToken) token).isAuthenticated() && ((IVcoUserToken) token).getSessionId() != null
                && sessions.containsKey(((IVcoUserToken) token).getSessionId())) {
            // the authentication of a live session: a new session of the same user
            return copyOf((IVcoUserToken) token);
        }
        IUserToken inner = token instanceof VcoUserAuthenticationToken ? ((VcoUserAuthenticationToken) token).getToken()
                : token;
        // The internal user skips both the providers and the directory.
        if (inner instanceof UserToken && InternalUserToken.isInternal((UserToken) inner)) {
            return internalUser((UserToken) inner);
        }
        // When providers exist they decide alone; the directory is used only without them.
        AuthenticationProviderManager manager = providerManager();
        if (manager != null) {
            Authentication result = manager.authenticate(toAuthentication(token));
            if (!(result instanceof IVcoUserToken) || !result.isAuthenticated()) {
                throw new BadCredentialsException("Unable to authenticate user: " + token.getPrincipal());
            }
            return (IVcoUserToken) result;
        }
        // The directory checks user names and passwords only.
        if (!(inner instanceof IUsernamePasswordToken)) {
            throw new BadCredentialsException("Unsupported token for the directory login: " + token.getClass().getName());
        }
        return directoryLogin((IUsernamePasswordToken) inner);
    }

    private IVcoUserToken directoryLogin(IUsernamePasswordToken credentials) {
        if (ldapCenter == null) {
            throw new IllegalStateException("No directory to authenticate the users against");
        }
        LdapUser ldapUser;
        try {
            ldapUser = ldapCenter.loginUser(credentials);
        } catch (LdapAuthenticationException e) {
            throw new BadCredentialsException("Unable to authenticate user '" + credentials.getUserName() + "': "
                    + e.getMessage(), e);
        }
        if (ldapUser == null) {
            throw new BadCredentialsException("Unable to authenticate user '" + credentials.getUserName() + "'");
        }
        // The user's own UserToken is kept when it is one; otherwise one is built from the same
        // name and password.
        UserToken userToken = credentials instanceof UserToken ? (UserToken) credentials
                : new UserToken(credentials.getUserName(), credentials.getPassword());
        VSOUser.Rights rights = isAdministrator(ldapUser) ? VSOUser.Rights.ADMINISTRATOR : VSOUser.Rights.USER;
        VcoUserAuthenticationToken result = new VcoUserAuthenticationToken(userToken);
        // the user's input token is its user name and password, as the providers keep it (the factory
        // clients of its sessions hand it on: policies run with it)
        result.setVSOUser(new VSOUser(ldapUser, userToken, rights, domainOf(ldapUser)));
        return result;
    }

    /**
     * True when the user is a member (directly or through its groups) of the server's admin group.
     */
    private boolean isAdministrator(LdapUser user) {
        // Read on every call; unset or blank means nobody is an administrator.
        String adminGroup = System.getProperty(ADMIN_GROUP_PROPERTY);
        if (adminGroup == null || adminGroup.trim().isEmpty()) {
            return false;
        }
        // The groups already loaded for the user are compared first, by distinguished name,
        // without a directory call.
        for (LdapGroup group : user.getAllGroups()) {
            if (LdapUserHelper.areTwoLdapElementsSame(group.getDistinguishedName(), adminGroup)) {
                return true;
            }
        }
        // Otherwise the group is looked up in the directory; a group not found means no
        // administrator rights.
        LdapElement adminElement = ldapCenter.findLdapElement(adminGroup);
        return adminElement != null && user.isMemberOf(adminElement);
    }

    /**
     * Joins the dc= parts of the user's distinguished name:
     * "cn=user1,ou=people,DC=corp,dc=example" gives "corp.example". The prefix is matched without
     * case and values keep theirs; no dc= part gives null.
     */
    private static String domainOf(LdapUser user) {
        String dn = user.getDistinguishedName();
        if (dn == null) {
            return null;
        }
        StringBuilder domain = new StringBuilder();
        for (String part : dn.split(",")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "dc=", 0, 3)) {
                if (domain.length() > 0) {
                    domain.append('.');
                }
                domain.append(p.substring(3));
            }
        }
        return domain.length() == 0 ? null : domain.toString();
    }

    /**
     * The server's own internal user: an administrator with no directory entry.
     */
    private static IVcoUserToken internalUser(UserToken token) {
        // No directory user and no domain; the rights come from the token being internal.
        VcoUserAuthenticationToken result = new VcoUserAuthenticationToken(token);
        result.setVSOUser(new VSOUser(null, token, VSOUser.Rights.ADMINISTRATOR, null));
        return result;
    }

    /**
     * A new manager over a copy of the providers on each call. Null when there are none, which
     * sends logins to the directory.
     */
    private AuthenticationProviderManager providerManager() {
        if (providers == null || providers.isEmpty()) {
            return null;
        }
        return new AuthenticationProviderManager(providers);
    }

    /**
     * The authentication request of a token for the authentication providers.
     */
    private static AbstractVcoUserAuthenticationToken<?> toAuthentication(IUserToken token) {
        // Provider authentications pass through unchanged; other tokens are wrapped as user name
        // and password authentications.
        if (token instanceof AbstractVcoUserAuthenticationToken) {
            return (AbstractVcoUserAuthenticationToken<?>) token;
        }
        if (token instanceof UserToken) {
            return new VcoUserAuthenticationToken((UserToken) token);
        }
        if (token instanceof IUsernamePasswordToken) {
            IUsernamePasswordToken upt = (IUsernamePasswordToken) token;
            return new VcoUserAuthenticationToken(new UserToken(upt.getUserName(), upt.getPassword()));
        }
        throw new BadCredentialsException("Unsupported user token: " + token.getClass().getName());
    }

    /**
     * Only AbstractVcoUserAuthenticationToken can be copied; any other token type throws.
     */
    private static IVcoUserToken copyOf(IVcoUserToken token) {
        if (token instanceof AbstractVcoUserAuthenticationToken) {
            return ((AbstractVcoUserAuthenticationToken<?>) token).copy();
        }
        throw new IllegalStateException("Cannot copy the authentication " + token.getClass().getName());
    }

    /**
     * Gives the token's server user a new session id and registers the session.
     */
    private void openSession(IVcoUserToken token, String parentSessionId) {
        VSOUser user = token.getVcoUser();
        if (user == null) {
            throw new BadCredentialsException("Unable to authenticate user: " + token.getPrincipal());
        }
        // the server user is per session: copies share it until they get their own
        VSOUser own = user.clone();
        // A random id per session, so forks and repeated logins of one user never share a session.
        own.setSessionId(UUID.randomUUID().toString());
        // Refused before registration, so a failed open leaves no session behind.
        if (token instanceof AbstractVcoUserAuthenticationToken) {
            ((AbstractVcoUserAuthenticationToken<?>) token).setVSOUser(own);
        } else {
            throw new IllegalStateException("Cannot open a session for " + token.getClass().getName());
        }
        // The key equals token.getSessionId(), which now reads the new server user.
        sessions.put(own.getSessionId(), new Session(token, parentSessionId));
    }

    /** An open session: its user and the session it was forked from. */
    private static final class Session {

        private final IVcoUserToken token;
        private final String parentSessionId;
        private volatile long lastAccess;

        Session(IVcoUserToken token, String parentSessionId) {
            this.token = token;
            this.parentSessionId = parentSessionId;
            // A new session starts as just used.
            touch();
        }

        void touch() {
            lastAccess = System.currentTimeMillis();
        }
    }
}
