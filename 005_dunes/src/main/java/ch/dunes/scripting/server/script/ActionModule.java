/*
 * Exposes a named script module category to Rhino scripts as an object whose properties are its
 * actions. The module name comes from the constructor or, when that is missing, from the nearest
 * enclosing ActionModule in the scope chain. The category is then looked up through the factory on
 * each access. Reading any property other than a few reserved ones resolves an action of that name
 * and returns a DynamicFunction that runs it, so Module.foo(...) calls the action foo. A static
 * block registers the script name with the shared TypeConverter together with its convertor class.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.scripting.jsmodel.Definitions;

import java.util.Collection;
import java.util.Iterator;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionModule extends ScriptableObject {
    
    public static final String JS_NAME = "Module";

    protected Logger log = LoggerFactory.getLogger(getClass());
    private String moduleName;
    private IVSOFactory factory; 


    static {
        // Runs once on class load, mapping the script name Module to this class and to its
        // convertor.
        TypeConverter.getSharedConverter().registerTypeMapping(new TypeConverter.Finder(JS_NAME), 
            ActionModule.class);
        TypeConverter.getSharedConverter().registerConvertor(JS_NAME, 
            ActionModuleConvertor.class); 
    }
    
    /**
     * Module constructor. 
     */
    public void jsConstructor(Object moduleName, Object factory) {
        // A category argument supplies its own name, null or undefined defers to an enclosing
        // module, and anything else is used through toString, so a string passes unchanged.
        if (moduleName instanceof ScriptModuleCategory) {
            this.moduleName = ((ScriptModuleCategory)moduleName).getName();
        } else if (moduleName == null || (moduleName instanceof Undefined)) {
            this.moduleName = getActionModuleInParentScope();
        } else {
            this.moduleName = moduleName.toString();
        }
        // The factory argument must be an IVSOFactory or null, or the cast throws.
        this.factory = (IVSOFactory)factory;
    }
    
    @Override
    public String getClassName() {
        return JS_NAME;
    }
    
    public String toString() {
        return "Module :" + moduleName;
    }

    protected IVSOFactory getFactory() {
        return factory;
    }
    
    protected ScriptModuleCategory getScriptModuleCategory() {
        String nameToSearch = moduleName;
        // The name is resolved again here because the parent scope may only be set after
        // construction.
        if (nameToSearch == null) {
            nameToSearch = getActionModuleInParentScope();
        }
        if (nameToSearch == null) {
            return null;
        }
        ScriptModuleCategory result = null;
        
        // Any lookup failure is logged and reported as null, the same as a missing category.
        try {
            result = getFactory().getScriptModuleCategoryForName(nameToSearch);
        } catch (Exception e) {
            log.warn("Unable to get module (ScriptModuleCategory)", e);
            result  = null;
        }
        return result;
    }
    
    private String getActionModuleInParentScope() {
        Scriptable scope = getParentScope();
        // Walks up the scope chain and stops at the first ActionModule, returning its name even if
        // that name is null.
        while (scope != null) {
            if (scope instanceof ActionModule) {
                return ((ActionModule)scope).moduleName;    
            } 
            scope = scope.getParentScope();
        }
        return null;
    }

    protected static ScriptModule findScriptModuleNamed(ScriptModuleCategory category, String value) {
            Collection list = category.getScriptModules();
            Iterator iter = list.iterator();
            // Linear scan by exact, case-sensitive name; the first match wins, and null means the
            // category has no action of that name.
            while (iter.hasNext()) {
                ScriptModule sm = (ScriptModule)iter.next();
                if (sm.getName().equals(value)) {
                    return sm;
                }
            }
        return null;
    }
    
    public Object get(String name, Scriptable start) {
        // These three names are reserved and never resolved as actions; name and description
        // expect the category to exist.
        if ("name".equals(name)) {
            return getScriptModuleCategory().getName();
        }
        if ("description".equals(name)) {
            return getScriptModuleCategory().getDescription();
        }
        if ("actionDescriptions".equals(name)) {
            return getAllActions();
        }
        
        if (getFactory()  != null ) {
            
            Object df = null;
            ScriptModuleCategory cat = getScriptModuleCategory();
            if (cat != null) {
                ScriptModule sm = findScriptModuleNamed(cat, name);                
                log.trace("Intercept Dynamic function : " + name);
                if (sm != null) {
                    // A fresh DynamicFunction is built on every read, and compiling is left until
                    // it is called.
                    df = new DynamicFunction(sm);
                    return df;
                }
                log.warn(String.format("Action '%s' not found in module : %s", name, moduleName));
            } else {
                log.warn(String.format("Module '%s' not found in the system", moduleName));
            }
        } else {
            log.warn("Session not initialized, or model factory not found !");
        }
        // Falls back to ordinary properties when no factory, category or action matches, after
        // logging which one was missing.
        return super.get(name, start);
    }
    
    
    
    public Object[] getAllActions() {
        Collection all = getScriptModuleCategory().getScriptModules();
        Object[] result = new Object[all.size()];
        int i = 0;
        // Entries keep the category's iteration order, and each action is wrapped by Definitions
        // with this module passed along.
        for (Iterator iter = all.iterator(); iter.hasNext();) {
            ScriptModule sm = (ScriptModule) iter.next();
            result[i] = Definitions.newScriptableObject(this, sm);
            i++;
        }
        return result;
    }
    
    public Object getDefaultValue(Class typeHint) {
        // Ignores the type hint, so any conversion to a primitive yields, for example, Module:a.b.
        return getClassName() + ":" + moduleName;
    }

}
