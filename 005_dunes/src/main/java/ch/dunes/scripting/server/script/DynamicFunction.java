/*
 * Runs a script module action when a script calls it as a function. The call prepares the caller's
 * top-level scope, gets a compiled function for the action from the per-Context
 * DynamicFunctionCaching store and invokes it in that scope, passing the original this and
 * arguments unchanged.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModule;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicFunction extends
        ScriptableObject implements Function {
    private static final Logger log = LoggerFactory.getLogger(DynamicFunction.class);
    private static final int FUNCTION_CACHE_NONE  = 0;
    private static final int FUNCTION_CACHE_SCOPE = 1;
    private static final int FUNCTION_CACHE_CONTEXT = 2;
    private static final int FUNCTION_CACHE = FUNCTION_CACHE_CONTEXT;
    private ScriptModule scriptModule;
    static  {
        // Forces the cache singleton, and with it its ContextFactory listener, to exist before any
        // action is called.
        DynamicFunctionCaching.getGlobal(); //triggers initialization
    }

    
    public DynamicFunction( ScriptModule scriptModule) {
        this.scriptModule = scriptModule;
    }

    public String getClassName() {
        return "ScriptModuleCall";
    }

    public Object call(Context cx, Scriptable origin, Scriptable thisObj, Object[] args) throws RhinoException {
        log.debug( "Start action (DynamicFunction) '" + scriptModule.getActionFullName() + "'");
        scriptModule.getScriptModuleContent().getScript();
        String toPrint = "Dynamic Script Module name : "  + scriptModule.getName() ;
        try {
            // The caller's top-level scope must be a MainScriptingObject; it is also the scope the
            // action runs in.
            MainScriptingObject oldRoot = (MainScriptingObject)ScriptableObject.getTopLevelScope(origin);
            
            boolean local = false;
            
            Context ctx = Context.getCurrentContext();
            // Enters a Context only when none is active on this thread, and exits it again after
            // the call.
            if(ctx == null) {
                ctx = Context.enter();
                local = true;
            }

            Object[] newArgs = null;
            MainScriptingObject newScope = oldRoot; 
            newArgs = args;
            MainScriptingObject subScope = oldRoot.getSubScope();
            // Log identifier, origin URI and log prefix are copied from the sub scope only where
            // the top scope has none, so values already set are kept.
            if (subScope != null) {
                if (newScope.getLogIdentifierAsIs() == null) {
                    newScope.setLogIdentifier(subScope.getLogIdentifier());
                }
                if (newScope.getOriginUri() == null) {
                    newScope.setOriginUri(subScope.getOriginUri());
                }
                if (newScope.getLogPrefix() == null) {
                    newScope.setLogPrefix(subScope.getLogPrefix());
                }
            }
            IVSOFactoryClient factory = (IVSOFactoryClient)scriptModule.getFactory();
            Object ret = ScriptableObject.getProperty(newScope, "server");
            // Binds server to the module's factory only if it is missing or null, leaving any
            // existing binding in place.
            if (ret == Scriptable.NOT_FOUND || ret  == null) {
                ScriptableObject.putProperty(newScope, "server", factory);
            }

            Object result = null;
            
            Function f = null;
            f = DynamicFunctionCaching.getGlobal().getFunction(oldRoot, scriptModule);

            if (f != null) {
                // The action's full name is pushed as extra log context for the call and popped
                // once the call returns.
                newScope.pushAdditionalLogInfo(scriptModule.getActionFullName());
                result = f.call(cx, newScope, thisObj, newArgs);
                newScope.popAdditionalLogInfo();
            }
            if (local) {
                Context.exit();
            }
            // Null when no function was obtained.
            return result;
        } finally {
            log.debug( "End   action (DynamicFunction) '" + scriptModule.getActionFullName() + "'");
        }
    }

    public Scriptable construct(Context cx, Scriptable scope, Object[] args)
            throws JavaScriptException {
        // Using an action with new is not supported and yields null.
        return null;
    }
}
