package com.vmware.o11n.service.sdk;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebviewComponentsLibrary;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import java.util.List;

/**
 * The plug-in host: plug-in sessions, finders and relations, type descriptions, watchers and plug-in installation.
 */
public interface IScriptingSDK {

    /**
     * Every finder call names the plug-in session it runs in, as opened by createSDKSession and
     * ended by destroySDKSession.
     */
    DunesQueryResult find(String sessionID, String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException;

    Object findForId(String sessionID, String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException;

    /**
     * Returns a raw List, so the element type is not declared.
     */
    List findRelation(String sessionID, String parentType, String parentId, String relation, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException;

    /**
     * Returns an int, not a boolean.
     */
    int hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation) throws SDKNoSuchTypeException, SDKFinderException;

    String[] getAvailableTypes();

    FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException;

    SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException;

    FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException;

    byte[] getImageDataForType(String type) throws SDKNoSuchTypeException;

    ModuleInfo[] getAllModuleInfo();

    boolean hasActiveSession(String sessionId);

    void createSDKSession(String sessionID, IUserToken user) throws DunesServerException;

    void destroySDKSession(String sessionID) throws DunesServerException;

    /**
     * Watched URIs are added and removed one at a time.
     */
    void addWatchedUri(URI uri) throws DunesServerException;

    void removeWatchedUri(URI uri) throws DunesServerException;

    void executePluginCommand(String sessionID, String moduleName, String cmd) throws SDKModuleExecuteCommandException;

    void invalidateSDKObject(String sessionID, String type, String id) throws SDKNoSuchTypeException, SDKFinderException;

    void invalidateSDKPlugin(String sessionID, String plugin) throws SDKNoSuchTypeException, SDKFinderException;

    /**
     * The installation is performed through the factory client it is given.
     */
    void performPluginServerInstallation(IVSOFactoryClient factory) throws DunesServerException;

    WebviewComponentsLibrary[] getWebviewComponentsLibraries();

    void addWatcher(PluginWatcher watcher);

    void removeWatcher(PluginWatcher watcher);

    /**
     * These overloads mirror the four finder methods above, with an extra QuerySpec argument;
     * hasQuerySupport takes a session and a module name.
     */
    DunesQueryResult find(String sessionID, String type, String query, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException;

    Object findForId(String sessionID, String type, String id, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException;

    List findRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException;

    int hasChildrenInRelation(String sessionID, String parentType, String parentId, String relation, QuerySpec qs) throws SDKNoSuchTypeException, SDKFinderException;

    boolean hasQuerySupport(String sessionID, String moduleName);
}
