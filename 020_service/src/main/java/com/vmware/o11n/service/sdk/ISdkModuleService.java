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
import java.util.List;

/**
 * Plug-in finder facade of the service layer.
 */
public interface ISdkModuleService {

    /**
     * Unlike IScriptingSDK, these calls take no session id; only destroySDKSession names one.
     * Every method also declares DunesServerException.
     */
    DunesQueryResult find(String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    DunesQueryResult find(String type, String query, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    Object findForId(String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    Object findForId(String type, String id, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    /**
     * Returns FinderResult elements, whereas IScriptingSDK's findRelation returns a raw List.
     */
    List<FinderResult> findRelation(String parentType, String parentId, String relation, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    List<FinderResult> findRelation(String parentType, String parentId, String relation, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    int hasChildrenInRelation(String parentType, String parentId, String relation) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    int hasChildrenInRelation(String parentType, String parentId, String relation, QuerySpec qs) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    boolean hasQuerySupport(String moduleName) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    void invalidateSDKPlugin(String plugin) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    void invalidateSDKObject(String type, String id) throws SDKNoSuchTypeException, SDKFinderException, DunesServerException;

    String[] getAvailableTypes() throws DunesServerException;

    FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException, DunesServerException;

    SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException, DunesServerException;

    FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException, DunesServerException;

    byte[] getImageDataForType(String type) throws SDKNoSuchTypeException, DunesServerException;

    ModuleInfo[] getAllModuleInfo() throws DunesServerException;

    void executePluginCommand(String moduleName, String cmd) throws SDKModuleExecuteCommandException, DunesServerException;

    void destroySDKSession(String sessionId) throws DunesServerException;
}
