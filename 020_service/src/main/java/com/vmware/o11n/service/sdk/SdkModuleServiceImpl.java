/*
 * Forwards SDK plugin queries, cache invalidation and commands to an injected IScriptingSDK, tying
 * each session-bound call to the caller's session. Before any session-bound call,
 * getActiveUserSessionId reads the session id from SecurityContextHolder. It makes sure the SDK
 * has a session for that id, creating one with the current user's token if needed, and passes the
 * id as the first argument. Type metadata, module info and destroySDKSession go straight to the
 * SDK and do not read the security context.
 */
package com.vmware.o11n.service.sdk;

import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.query.QuerySpec;

import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.support.SecurityContextHolder;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SdkModuleServiceImpl implements ISdkModuleService {

    /**
     * Injected by Spring; every public method delegates to it, so a call fails if it was never
     * wired.
     */
    @Autowired
    private IScriptingSDK scriptingSDK;

    @Override
    public DunesQueryResult find(String type, String query, ConvertorContext context) throws SDKNoSuchTypeException,
            SDKFinderException, DunesServerException {
        // The session id is resolved, and the SDK session created if absent, before the query
        // runs, so the SDK always sees a live session for this caller.
        return scriptingSDK.find(getActiveUserSessionId(), type, query, context);
    }

    @Override
    public DunesQueryResult find(String type, String query, QuerySpec qs, ConvertorContext context)
            throws SDKNoSuchTypeException, SDKFinderException, DunesServerException {
        // Same as the plain find, but also forwards the QuerySpec unchanged to the SDK.
        return scriptingSDK.find(getActiveUserSessionId(), type, query, qs, context);
    }

    @Override
    public Object findForId(String type, String id, ConvertorContext context) throws SDKNoSuchTypeException,
            SDKFinderException, DunesServerException {
        return scriptingSDK.findForId(getActiveUserSessionId(), type, id, context);
    }

    @Override
    public Object findForId(String type, String id, QuerySpec qs, ConvertorContext context)
            throws SDKNoSuchTypeException, SDKFinderException, DunesServerException {
        return scriptingSDK.findForId(getActiveUserSessionId(), type, id, qs, context);
    }

    @Override
    public List<FinderResult> findRelation(String parentType, String parentId, String relation,
            ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException {
        return scriptingSDK.findRelation(getActiveUserSessionId(), parentType, parentId, relation, context);
    }

    @Override
    public List<FinderResult> findRelation(String parentType, String parentId, String relation, QuerySpec qs,
            ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException {
        return scriptingSDK.findRelation(getActiveUserSessionId(), parentType, parentId, relation, qs, context);
    }

    /**
     * The int comes straight from the SDK; this layer gives it no meaning of its own.
     */
    @Override
    public int hasChildrenInRelation(String parentType, String parentId, String relation) throws SDKNoSuchTypeException,
            SDKFinderException, DunesServerException {
        return scriptingSDK.hasChildrenInRelation(getActiveUserSessionId(), parentType, parentId, relation);
    }

    @Override
    public int hasChildrenInRelation(String parentType, String parentId, String relation, QuerySpec qs)
            throws SDKNoSuchTypeException, SDKFinderException, DunesServerException {
        return scriptingSDK.hasChildrenInRelation(getActiveUserSessionId(), parentType, parentId, relation, qs);
    }

    @Override
    public boolean hasQuerySupport(String moduleName) throws SDKNoSuchTypeException, SDKFinderException,
            DunesServerException {
        return scriptingSDK.hasQuerySupport(getActiveUserSessionId(), moduleName);
    }

    @Override
    public void invalidateSDKPlugin(String plugin) throws SDKNoSuchTypeException, SDKFinderException,
            DunesServerException {
        // Invalidation runs under the caller's session like the queries, so it can itself trigger
        // creation of an SDK session.
        scriptingSDK.invalidateSDKPlugin(getActiveUserSessionId(), plugin);
    }

    @Override
    public void invalidateSDKObject(String type, String id) throws SDKNoSuchTypeException, SDKFinderException,
            DunesServerException {
        scriptingSDK.invalidateSDKObject(getActiveUserSessionId(), type, id);
    }

    /**
     * Needs no session: type metadata is fetched without consulting the security context, as are
     * the next four methods.
     */
    @Override
    public String[] getAvailableTypes() throws DunesServerException {
        return scriptingSDK.getAvailableTypes();
    }

    @Override
    public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException, DunesServerException {
        return scriptingSDK.getAttributesForType(type);
    }

    @Override
    public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException, DunesServerException {
        return scriptingSDK.getRelationsForType(type);
    }

    @Override
    public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException, DunesServerException {
        return scriptingSDK.getEventsForType(type);
    }

    @Override
    public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException, DunesServerException {
        return scriptingSDK.getImageDataForType(type);
    }

    @Override
    public ModuleInfo[] getAllModuleInfo() throws DunesServerException {
        return scriptingSDK.getAllModuleInfo();
    }

    @Override
    public void executePluginCommand(String moduleName, String cmd) throws SDKModuleExecuteCommandException,
            DunesServerException {
        // Commands run under the caller's session, which is created first if the SDK has none for
        // it.
        scriptingSDK.executePluginCommand(getActiveUserSessionId(), moduleName, cmd);
    }

    @Override
    public void destroySDKSession(String sessionId) throws DunesServerException {
        // Uses the id given by the caller rather than the current context's. If the destroyed id
        // is the current one, the next session-bound call here will create it again.
        scriptingSDK.destroySDKSession(sessionId);
    }

    /**
     * Only read when a new SDK session has to be created.
     */
    private IVcoUserToken getVcoUserToken() {
        return SecurityContextHolder.currentSecurityConext().getUserToken();
    }

    private String getSessionId() {
        return SecurityContextHolder.currentSecurityConext().getSessionId();
    }

    /**
     * The ensure-then-return order matters: callers pass the returned id straight into the SDK,
     * which expects a session to exist for it.
     */
    private String getActiveUserSessionId() throws DunesServerException {
        String sessionId = getSessionId();
        createSdkSessionIfNeeded(sessionId);
        return sessionId;
    }

    /**
     * Creates an SDK session for the given session id with the current user's token,
     * unless the SDK already has an active session for it.
     */
    private void createSdkSessionIfNeeded(String sessionId) throws DunesServerException {
        if (!scriptingSDK.hasActiveSession(sessionId)) {
            // The token is read from the current context only on this branch, so an existing
            // session keeps whatever token it was created with.
            scriptingSDK.createSDKSession(sessionId, getVcoUserToken().getToken());
        }
    }

}
