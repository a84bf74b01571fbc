/*
 * Compiles script module actions into Rhino functions and caches them per Rhino Context. One
 * global instance listens to the global ContextFactory. getFunction picks the cache of the current
 * Context, creating it on first use, and that cache returns a stored function or compiles a new
 * one from the action's parameters and script body. When a Context is released, its whole cache is
 * dropped.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleParameter;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicFunctionCaching implements ContextFactory.Listener {



    protected Logger log = LoggerFactory.getLogger(DynamicFunctionCaching.class);
    /**
     * One CompilationCache for each Context that has compiled an action.
     */
    private Hashtable<Context, CompilationCache> cache = new Hashtable<Context,CompilationCache>();

    private static DynamicFunctionCaching global = new DynamicFunctionCaching();




    /**
     * Registering in the constructor ties the listener to the single static instance.
     */
    private DynamicFunctionCaching() {
        ContextFactory.getGlobal().addListener(this);
    }

    public static DynamicFunctionCaching getGlobal() {
        return global;
    }

    public Function getFunction(MainScriptingObject mainScope, ScriptModule sm) {
        String fullName =   sm.getActionFullName();
        CompilationCache cc = getCompilationCache();
        Function f = cc.getFunction(mainScope, fullName, sm);
        return f;
    }


    /**
     * Synchronized so the lookup and the insert happen as one step; with no current Context, the
     * Hashtable lookup throws on the null key.
     */
    private synchronized CompilationCache getCompilationCache() {
        CompilationCache cc = this.cache.get(Context.getCurrentContext());
        if(cc == null) {
            cc = new CompilationCache();
            this.cache.put(Context.getCurrentContext(), cc);
        }
        return cc;
    }







    private class CompilationCache {
        /**
         * Keyed by action full name; a cached function is reused by callers of the same scope
         * until the Context is released, even if the script changes.
         */
        private Hashtable<String,Function> byAction = new Hashtable<String,Function>();

        public Function getFunction(MainScriptingObject main, String name, ScriptModule scriptModule) {
            Function f = byAction.get(name);
            // A stored function is reused only if it was compiled against this very scope object;
            // otherwise it is recompiled and replaces the entry, so two scopes alternating in one
            // Context recompile on every switch.
            if(f == null || f.getParentScope() != main) {
                log.debug("Compiling and caching Action : "+name);
                f = createCompilationUnit(main, scriptModule);
                byAction.put(name, f);
                log.debug("Compilation done.");
            }
            return f;
        }

        private Function createCompilationUnit(MainScriptingObject main, ScriptModule scriptModule) {
            Function f;
            Scriptable scope = main;

            Context cx = Context.getCurrentContext();
            String content =   scriptModule.getScriptModuleContent().getScript();
            String toPrint = "Dynamic Script Module name : "  + scriptModule.getName() ;

           StringBuffer functionString = null;
           // Example: action foo with parameters x and y and body return x+y; becomes function
           // Modulefoo(x,y) { return x+y; followed by a newline and a closing brace.
           functionString = new StringBuffer("function Module" + scriptModule.getName() + "(");
           Collection params = scriptModule.getParameters();
           Iterator iter = params.iterator();
           while (iter.hasNext()) {
               ScriptModuleParameter smp = (ScriptModuleParameter)iter.next();
               String p = smp.getName();
               functionString.append(p);
               if (iter.hasNext()) {
                   functionString.append(",");
               }
           }
           functionString.append(") { ");
           // A null or empty script gives an empty body, so the function returns undefined.
           if (content != null && content.length() > 0) {
               functionString.append(content);
           }
           // The newline keeps a trailing line comment in the body from hiding the closing brace.
           functionString.append("\n}");
            
            // Compiled against the caller's scope; a caller with a different scope in the same
            // Context gets its own compilation.
            f = cx.compileFunction(scope, functionString.toString() , toPrint, 0, null);
            // The id is attached to the function object itself, so it stays with every cached
            // reuse.
            ScriptableObject.putProperty(f, "__dunesActionId", scriptModule.getId());
            return f;
        }

    }



    public void contextCreated(Context cx) {
         log.debug("++contextCreated");
    }

    /**
     * Lists the cached action names at debug level, then drops this Context's cache so its
     * functions are not reused by a later Context.
     */
    public void contextReleased(Context cx) {
        log.debug("--contextReleased");
        CompilationCache cc = this.cache.get(cx);
        if(cc != null) {
            log.debug("Cleaning compilation cache");
            Set<String> keys = cc.byAction.keySet();
            for (String string : keys) {
                log.debug("  : "+string);
            }
        }
        this.cache.remove(cx);
    }

}
