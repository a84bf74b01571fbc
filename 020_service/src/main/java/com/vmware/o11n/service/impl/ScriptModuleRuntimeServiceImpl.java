/*
 * Looks up a named action inside a script module through the management service, loads that
 * action's script content, and runs the script with ServerActionHelper using the caller's token,
 * arguments, timeout and authorization flag. The content lookup needs the module returned by the
 * first lookup, so the two steps must run in this order. Each exception from execution is logged
 * and rethrown with a message naming the action and module. A convertor failure that comes from an
 * authorization refusal becomes a NotAuthorizedException instead.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleContent;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotAuthorizedConvertionException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.scripting.server.util.ServerActionHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.service.IScriptModuleManagementService;
import com.vmware.o11n.service.workflow.runtime.IScriptModuleRuntimeService;

import javax.management.MBeanException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runtime service that looks up script module actions and executes them on the server.
 */

@Service
@Transactional(readOnly=true)
public class ScriptModuleRuntimeServiceImpl implements IScriptModuleRuntimeService {

    private static final Logger log = LoggerFactory.getLogger(ScriptModuleRuntimeServiceImpl.class);
    
    @Autowired
    private IScriptModuleManagementService scriptModuleManagementService;

	@Override
	public StringRepresentation executeServerAction(String moduleName, IUserToken vcoUserToken,
			String actionName, StringRepresentation[] args, int timeoutInSec, boolean withAuthorization,
			IVSOFactory factory) throws DunesServerException {

        // The lookup is keyed by both module name and action name, so a null here means that
        // action does not exist in that module, and the failure is raised before any script runs.
        ScriptModule scriptModule = scriptModuleManagementService.getScriptModule(moduleName, actionName);

        if (scriptModule == null) {
            throw new DunesServerException("Action '" + actionName
                    + "' not found in module '" + moduleName + "'");
        }


        // The script body is fetched separately from the module record; a null result stops
        // execution here.
        ScriptModuleContent scriptModuleContent = scriptModuleManagementService.getScriptModuleContent(scriptModule);

        if (scriptModuleContent == null) {
            throw new DunesServerException("action has no content");
        }
		
        // Execute server action without having a scriptingTask
        // but still needing all arguments for execution.
        try {
            
            // The last argument labels the run by joining the names, so module m and action a give
            // "m/a".
            return ServerActionHelper.executeServerAction(
            		factory, 
            		vcoUserToken, 
            		scriptModule, 
            		scriptModuleContent.getScript(), 
            		args, 
            		timeoutInSec, 
            		withAuthorization,
            		moduleName + "/" + actionName);
            
        } catch (DunesServerException ex) {
	        // The warning logs only the exception class and message, and the next line logs the
	        // stack trace at debug level. The new exception does not chain the original, so
	        // callers see only its message text.
	        log.warn("Unable to execute action " + ex.getClass() + ": " + ex.getMessage());
	        log.debug(ex.getMessage(), ex);
            throw new DunesServerException("Action '" + 
                    actionName + "' in module '" + moduleName + "' failed : " + ex.getMessage());
        } catch (UnsupportedTypeException ex) {
            log.warn("Unable to execute action (Unsupported type)" + ex.getClass() + ": " + ex.getMessage());
            log.debug(ex.getMessage(), ex);
            throw new DunesServerException("Action '" + 
                    actionName + "' in module '" + moduleName + "' failed : Unsupported type (" + ex.getMessage() + ")");
        } catch (ConvertorException ex) {
        	log.warn("Unable to execute action (Convertor error)" + ex.getClass() + ": " + ex.getMessage());
        	log.debug(ex.getMessage(), ex);
            Throwable cause = ex.getCause();
            // Only the exception itself and its direct cause are checked for an authorization
            // refusal; a refusal nested deeper falls through to the generic convertor error.
            if (ex instanceof NotAuthorizedConvertionException || 
                    (cause !=null && cause instanceof NotAuthorizedConvertionException)) {
                throw new NotAuthorizedException("Action '" + 
                        actionName + "' in module '" + moduleName + "' failed : Convertor error (" + ex.getMessage() + ")");                
            }
            throw new DunesServerException("Action '" + 
                    actionName + "' in module '" + moduleName + "' failed : Convertor error (" + ex.getMessage() + ")");
        } catch (MBeanException ex) {
        	// The wrapped target exception's message is preferred, with the MBeanException's own
        	// message used only when no target is present.
        	String errMsg = ex.getTargetException() != null ? ex.getTargetException().getMessage() : ex.getMessage();
        	log.warn("Unable to execute action (MBeanException). Error message: " + errMsg, ex);
				// This branch writes the name as module.action, not the quoted action-in-module
				// form the other branches use.
				throw new DunesServerException("Action '" + moduleName + "." + actionName
						+ "' failed. Error message: "
						+ errMsg);
        } catch (Exception ex) {
            // Any other exception, checked or runtime, is turned into a DunesServerException here,
            // so callers only need to handle the types thrown above.
            log.warn("Unable to execute action " + ex.getClass() + ": " + ex.getMessage());
            log.debug(ex.getMessage(), ex);
            throw new DunesServerException("Action '" + 
                    actionName + "' in module '" + moduleName + "' failed : " + ex.getMessage());
        }
	}
  
}
