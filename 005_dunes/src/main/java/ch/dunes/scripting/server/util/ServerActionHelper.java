/*
 * Runs a stored script module as a single function through the script launcher bean and converts
 * its first returned value back to a string representation. The caller's serialized arguments are
 * first turned into objects under a server-mode converter context and paired by position with the
 * module's declared parameters. The launcher then runs the script under either the given user
 * token or the factory user's input token, and a null-marker result becomes a Java null.
 */
package ch.dunes.scripting.server.util;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.scripting.common.ScriptProperty;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.service.script.IScriptLauncher;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerActionHelper {

    private static Logger log = LoggerFactory.getLogger(ServerActionHelper.class);

    private ServerActionHelper() {

    }

    /**
     * Convenience overload that runs the action as the factory's VSO user, taking that user's
     * input token and passing every other argument through unchanged.
     */
    public static StringRepresentation executeServerAction(IVSOFactory factory, ScriptModule sm, String script, StringRepresentation[] args,
            int timeoutInSec, boolean withAuthorization, String actionFullName) throws Exception {

        return executeServerAction(factory, factory.getVSOUser().getInputUserToken(), sm, script, args, timeoutInSec, withAuthorization, actionFullName);
    }

    public static StringRepresentation executeServerAction(IVSOFactory factory, IUserToken userToken, ScriptModule sm, String script, StringRepresentation[] args,
            int timeoutInSec, boolean withAuthorization, String actionFullName) throws Exception {
        StringRepresentation result = null;
        // The launcher is told to call the script by this function name.
        String functionName = "_f";
        sm.getActionPurpose();
        try {
            // With authorized-only set, argument conversion is limited to objects the caller is
            // authorized for.
            ConvertorContext convertorCtx = new ConvertorContext(ConvertorContext.Mode.Server);
            convertorCtx.setAuthorizedOnly(withAuthorization);

            ScriptProperty[] actionArgs = null;
            // When the module declares no parameter list, actionArgs stays null and is passed to
            // the launcher as null.
            if (sm.getParameters() != null) {
                actionArgs = new ScriptProperty[sm.getParameters().size()];
                Iterator<ScriptModuleParameter> iter = sm.getParameters().iterator();
                int index = 0;
                while (iter.hasNext()) {
                    ScriptModuleParameter param = iter.next();
                    Object val = null;
                    // Arguments are matched to parameters by position; missing ones become null,
                    // so three parameters and two args give the third parameter a null value, and
                    // extra args beyond the parameter count are ignored.
                    if (args != null && index < args.length) {
                        val = args[index].fetchObjectValue(factory, convertorCtx);
                    }
                    // A module passed as an argument is registered with the factory before the
                    // call, and a module that is already registered is accepted as is.
                    if (val instanceof ScriptModule) {
                        try {
                            ((ScriptModule) val).register(factory);
                        } catch (AlreadyRegisteredException ex) {
                            IgnoredException.ignore(ex);
                        }
                    }
                    actionArgs[index] = ScriptProperty.createScriptProperty(param.getName(), val);
                    index++;
                }
            }
            log.debug("Executing action '" + actionFullName + "'");
            ScriptProperty[] res = null;
            // A "void" result type, in any letter case, asks for no return variables; any other
            // type asks the launcher for the variable "_retVal".
            if ("void".equalsIgnoreCase(sm.getResultType())) {
                res = getScriptLauncher().executeFunction(userToken, script, actionArgs, null, functionName, actionFullName, sm.getId());
            } else {
                res = getScriptLauncher().executeFunction(userToken, script, actionArgs, new String[] { "_retVal" }, functionName, actionFullName, sm.getId());
            }
            // Only the first returned property is used; a null or empty result array leaves the
            // result null.
            if (res != null && res.length > 0) {
                if ("__NULL__".equals(res[0].value)) {
                    result = null;
                } else {
                    result = new StringRepresentation(res[0].type, res[0].value);
                }
            }
        } catch (DunesServerException ex) {
            throw ex;
        }
        return result;
    }

    /**
     * The launcher bean is looked up again on every call rather than being held in a field.
     */
    private static IScriptLauncher getScriptLauncher() {
        return Bootstrap.getBean(IScriptLauncher.class);
    }

}
