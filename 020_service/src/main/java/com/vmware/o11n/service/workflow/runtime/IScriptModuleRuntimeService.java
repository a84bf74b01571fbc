package com.vmware.o11n.service.workflow.runtime;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.StringRepresentation;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

/**
 * Runtime service (see ScriptModuleRuntimeServiceImpl).
 */
public interface IScriptModuleRuntimeService {

    /**
     * Runs the named action of a script module for the given user, with arguments and result
     * passed as StringRepresentation values.
     */
    StringRepresentation executeServerAction(String moduleName, IUserToken vcoUserToken, String actionName, StringRepresentation[] args, int timeoutInSec, boolean withAuthorization, IVSOFactory factory) throws DunesServerException;
}
