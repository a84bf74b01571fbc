package com.vmware.o11n.service;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleContent;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see ScriptModuleManagementServiceImpl).
 */
public interface IScriptModuleManagementService {

    ScriptModule insertScriptModule(ScriptModule scriptModule) throws DunesServerException;

    /**
     * Takes the module alone. updateScriptModuleWithContent also takes its content.
     */
    void updateScriptModuleOnly(ScriptModule scriptModule) throws DunesServerException;

    void deleteScriptModule(ScriptModule scriptModule) throws DunesServerException;

    Collection<ScriptModule> getScriptModules(ScriptModuleCategory category) throws DunesServerException;

    ScriptModuleContent getScriptModuleContent(ScriptModule scriptModule) throws DunesServerException;

    void updateScriptModuleWithContent(ScriptModule scriptModule, ScriptModuleContent scriptModuleContent) throws DunesServerException;

    /**
     * Takes the module, its content and its version history together, where insertScriptModule
     * takes only the module.
     */
    ScriptModule insertNewScriptModule(ScriptModule scriptModule, ScriptModuleContent scriptModuleContent, VersionHistory vh) throws DunesServerException;

    /**
     * Same inputs as insertNewScriptModule, plus a ContentSignature.
     */
    ScriptModule importScriptModule(ScriptModule scriptModule, ScriptModuleContent scriptModuleContent, VersionHistory vh, ContentSignature sig) throws DunesServerException;

    /**
     * Looks a module up by a category name and an action name rather than by id.
     */
    ScriptModule getScriptModule(String categoryName, String actionName) throws DunesServerException;

    ScriptModuleCategory getScriptModuleCategoryForName(String name) throws DunesServerException;

    ScriptModuleCategory insertScriptModuleCategory(ScriptModuleCategory category) throws DunesServerException;

    void updateScriptModuleCategory(ScriptModuleCategory category) throws DunesServerException;

    void deleteScriptModuleCategory(ScriptModuleCategory category) throws DunesServerException;

    Collection<ScriptModuleCategory> getRootScriptModuleCategorys() throws DunesServerException;

    ScriptModuleCategory getScriptModuleCategory(ScriptModule scriptModule) throws DunesServerException;

    long getChildsCountForScriptModueCategory(ScriptModuleCategory category) throws DunesServerException;

    /**
     * The target version is given as a String.
     */
    ScriptModule revertScriptModuleToVersion(ScriptModule module, String version) throws DunesServerException;

    /**
     * Takes only a dunesId. No category is given, unlike restoreWorkflowFromVersionHistory.
     */
    ScriptModule restoreScriptModuleFromVersionHistory(String dunesId) throws DunesServerException;
}
