/*
 * Gives scripts a Debug object whose dumpVariables, watch and unwatch functions forward to the
 * ScriptingDebugControl installed on the current Rhino Context. initDebugger installs that control
 * at most once per Context, with an adaptor that copies debugger messages to the log and to
 * LogHelper. Without it, each script function only logs an error.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.URI;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugObject extends ScriptableObject {

    public static String DEBUG_JS_NAME = "Debug";

    private IVSOFactoryClient factory;
    private String identifier;
    private URI originUri;
    protected static Logger log = LoggerFactory.getLogger(DebugObject.class);

    public DebugObject() {
    }

    public DebugObject(IVSOFactoryClient factory, Scriptable parent, String logIdentifier, URI originUri) {
        this.factory = factory;
        this.originUri = originUri;
        this.identifier = logIdentifier;
        
        setParentScope(parent);
        String[] functions = new String[] { "dumpVariables", "watch", "unwatch" };
        // DONTENUM keeps the three functions out of for-in enumeration of the object.
        defineFunctionProperties(functions, DebugObject.class, ScriptableObject.DONTENUM);
    }

    static public void initDebugger(String name) {
        // Installs a debugger only when the current Context has none, so repeat calls keep the
        // first one and its name.
        if (getDebugger() == null) {
            ScriptingDebugControl debugger = new ScriptingDebugControl();
            debugger.setAdaptor(new JMSScriptingDebuggerAdaptor(name));
            Context.getCurrentContext().setDebugger(debugger,name);
        }
    }
    
    protected static ScriptingDebugControl getDebugger() {
        // Needs a Context entered on the calling thread, and any debugger installed on it is
        // assumed to be a ScriptingDebugControl.
        return (ScriptingDebugControl)Context.getCurrentContext().getDebugger();
    }

    public void dumpVariables() {
        // Checked on every call because the debugger belongs to the current Context, not to this
        // object.
        if (getDebugger() != null) {
                getDebugger().dumpCurrentVariables();
        } else {
            log.error("Calling 'dumpVariables' on a non initialized debugger. Debug object is not available in a non debug VMO server");
        }
    }

    public void watch(String varName) {
        if (getDebugger() != null) {
            getDebugger().addWatchedVariable(varName);
        } else {
            log.error("Calling 'watch' on a non initialized debugger. Debug object is not available in a non debug VMO server");
        }
    }

    public void unwatch(String varName) {
        if (getDebugger() != null) {
            getDebugger().removeWatchedVariable(varName);
        } else {
            log.error("Calling 'unwatch' on a non initialized debugger. Debug object is not available in a non debug VMO server");
        }
    }

    public String getClassName() {
        return DEBUG_JS_NAME;
    }

    private static class JMSScriptingDebuggerAdaptor implements ScriptingDebuggerAdaptor {

        public String id;


        public JMSScriptingDebuggerAdaptor(String identifier) {
            this.id = identifier;
        }

        /**
         * Info and error messages differ only in their log prefix and in the level code passed to
         * LogHelper.
         */
        public void writeDebuggerInfo(String message) {
            log.debug("[Scripting-Info:"+id+"] " + message);
            LogHelper.doLog(id, message, 0);
        }

        public void writeDebuggerError(String message) {
            log.debug("[Scripting-Error:"+id+"] " + message);
            LogHelper.doLog(id, message, 2);
        }
    }

}
