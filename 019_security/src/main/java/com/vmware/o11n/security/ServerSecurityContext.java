package com.vmware.o11n.security;

import com.vmware.o11n.model.support.SecurityContext;
import com.vmware.o11n.security.auth.IVcoUserToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * The security context of a call on the server: the client's session and client ids, the
 * authenticated user, and a cache of which access rights apply to which users.
 */
public class ServerSecurityContext {

    private final String sessionId;
    private final String clientId;
    private final boolean internal;
    private final IVcoUserToken userToken;
    private final Cache accessRightsCache;
    private final Map<String, Boolean> localAccessRights;

    /**
     * A context for the client's call made by the user. Without a cache the results are kept in
     * this context only.
     */
    public ServerSecurityContext(SecurityContext clientContext, IVcoUserToken userToken, Cache accessRightsCache) {
        this.sessionId = clientContext.getSessionId();
        this.clientId = clientContext.getClientId();
        this.internal = clientContext.isInternal();
        this.userToken = userToken;
        this.accessRightsCache = accessRightsCache;
        this.localAccessRights = new ConcurrentHashMap<String, Boolean>();
    }

    /**
     * The same client context and cache as the given context, for another user.
     */
    public ServerSecurityContext(ServerSecurityContext context, IVcoUserToken userToken) {
        this.sessionId = context.sessionId;
        this.clientId = context.clientId;
        this.internal = context.internal;
        this.userToken = userToken;
        this.accessRightsCache = context.accessRightsCache;
        this.localAccessRights = new ConcurrentHashMap<String, Boolean>();
    }

    public IVcoUserToken getUserToken() {
        return userToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * Whether the access rights of the namespace apply to the user, if known, otherwise null.
     */
    public Boolean getCachedAccessRightsApplicabilityResult(String ldapNamespace, String userDn) {
        String key = key(ldapNamespace, userDn);
        if (accessRightsCache != null) {
            Element element = accessRightsCache.get(key);
            return element == null ? null : (Boolean) element.getObjectValue();
        }
        return localAccessRights.get(key);
    }

    public void putAccessRightsApplicable(String ldapNamespace, String userDn, boolean applicable) {
        String key = key(ldapNamespace, userDn);
        if (accessRightsCache != null) {
            accessRightsCache.put(new Element(key, Boolean.valueOf(applicable)));
        } else {
            localAccessRights.put(key, Boolean.valueOf(applicable));
        }
    }

    private static String key(String ldapNamespace, String userDn) {
        return String.valueOf(ldapNamespace) + '\u0000' + String.valueOf(userDn);
    }
}
