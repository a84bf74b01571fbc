package com.vmware.o11n.service.script;

import ch.dunes.model.IVSOFactory;
import ch.dunes.scripting.common.ScriptProperty;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

/**
 * Runs scripts and action functions for a user, with input properties, and returns the
 * properties asked for.
 */
public interface IScriptLauncher {

    ScriptProperty[] executeScript(IUserToken owner, String script, ScriptProperty[] args, String[] desiredValues)
            throws DunesServerException;

    /**
     * Like the first overload, but the caller gives the factory.
     */
    ScriptProperty[] executeScript(IVSOFactory factory, IUserToken owner, String script, ScriptProperty[] args,
            String[] desiredValues) throws DunesServerException;

    /**
     * Calls functionName in script for the action actionFullName of module scriptModuleId.
     */
    ScriptProperty[] executeFunction(IUserToken owner, String script, ScriptProperty[] args, String[] desiredValues,
            String functionName, String actionFullName, String scriptModuleId) throws DunesServerException;
}
