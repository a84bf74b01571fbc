package ch.dunes.web.webview;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.vso.web.FactoryException;

import org.apache.hivemind.ApplicationRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs server actions for a web view visitor: the arguments are sent in their string form, the
 * action runs on the server as the visitor (or as the web application for an anonymous
 * visitor), and the result is converted back.
 */
public class VsoScriptingHelper {

    private static final Logger log = LoggerFactory.getLogger(VsoScriptingHelper.class);

    /**
     * Time given to an action to complete, in seconds.
     */
    public static final int ACTION_TIMEOUT_SECONDS = 300;

    private VsoScriptingHelper() {
    }

    /**
     * Runs the action named by the category name and the name of the script module.
     */
    public static Object ExecuteAction(ScriptModule action, WebVisitor visitor, Object[] actionParameters, boolean withAuthorization) {
        return ExecuteAction(action.getScriptModuleCategoryName(), action.getName(), visitor, actionParameters, withAuthorization);
    }

    public static Object ExecuteAction(String moduleName, String actionName, WebVisitor visitor, Object[] actionParameters,
            boolean withAuthorization) {
        String fullName = moduleName + "/" + actionName;
        try {
            // An anonymous visitor runs the action through the web application's factory, not
            // through a user factory.
            VSOFactoryClient factory = visitor.isAuthenticated() ? visitor.getUserFactory() : WebApplication.getWebApplication().getFactory();
            if (factory == null) {
                throw new ApplicationRuntimeException("No server connection to run action '" + fullName + "'");
            }
            // A null parameter array is sent as an action with no arguments.
            StringRepresentation[] args = new StringRepresentation[actionParameters == null ? 0 : actionParameters.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = new StringRepresentation(actionParameters[i]);
            }
            // The call waits up to ACTION_TIMEOUT_SECONDS (300 s) for the server.
            StringRepresentation result = factory.executeServerAction(moduleName, actionName, args, ACTION_TIMEOUT_SECONDS,
                    withAuthorization);
            if (result == null) {
                return null;
            }
            // The result is converted in Remote mode with the same factory that ran the action.
            return result.fetchObjectValue(factory, new ConvertorContext(ConvertorContext.Mode.Remote));
        } catch (ApplicationRuntimeException e) {
            throw e;
        } catch (FactoryException e) {
            log.error("Unable to get the factory to run action '" + fullName + "'", e);
            throw new ApplicationRuntimeException("Unable to run action '" + fullName + "' : " + e.getMessage(), e);
        } catch (Exception e) {
            log.error("Action '" + fullName + "' failed", e);
            throw new ApplicationRuntimeException("Action '" + fullName + "' failed : " + e.getMessage(), e);
        }
    }
}
