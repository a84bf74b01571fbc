package ch.dunes.scripting.jsmodel;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.scripting.event.JSEventTrigger;
import ch.dunes.scripting.event.PolicyEventTrigger;
import ch.dunes.util.UserToken;

/**
 * The mapping between Java objects and script objects. It keeps the shared scope holding the
 * script types, and the mappers (server, plug-ins) that add their own types, singletons and
 * wrappers.
 */
public final class Definitions {

    private static final Logger log = LoggerFactory.getLogger(Definitions.class);

    /**
     * Created when the class loads. All static methods work on this one instance.
     */
    private static final Definitions SHARED = new Definitions();

    /**
     * Each must be a Scriptable class that Rhino can define. One that fails is logged and left
     * out, and the others are still defined.
     */
    @SuppressWarnings("rawtypes")
    private static final Class[] TYPES = {JSWorkflow.class, JSWorkflowToken.class, JSWorkflowCategory.class,
        JSPolicyTemplateCategory.class, JSResourceElementCategory.class, JSConfigurationElementCategory.class,
        JSPackage.class, JSLdapUser.class, JSLdapGroup.class, JSSDKModuleDescription.class, JSSDKTypeDescription.class,
        JSCredential.class, JSUrl.class, JSFile.class, JSCommand.class, JSEventTrigger.class};

    private final List<ScriptingMapper> mappers = new ArrayList<ScriptingMapper>();

    private ScriptableObject typeScope;

    private Definitions() {
    }

    public static Definitions getSharedDefinition() {
        return SHARED;
    }

    /**
     * Registers a mapper; its types are added to the type scope when that already exists.
     */
    public void addMapper(ScriptingMapper mapper) {
        // A mapper already registered, by equals, is ignored. The list lock is released before the
        // lock on this is taken, because getTypeScope holds this while it takes the list lock;
        // holding both here in the other order could deadlock.
        synchronized (mappers) {
            if (mappers.contains(mapper)) {
                return;
            }
            mappers.add(mapper);
        }
        synchronized (this) {
            // Until the scope exists, getTypeScope takes the mapper from the list when it builds
            // the scope.
            if (typeScope != null) {
                // Rhino needs a Context entered on the current thread. It is exited in finally.
                Context cx = Context.enter();
                try {
                    mapper.defineTypesInScope(typeScope);
                } finally {
                    Context.exit();
                }
            }
        }
    }

    public void removeMapper(ScriptingMapper mapper) {
        synchronized (mappers) {
            // The types it already defined in the type scope stay there.
            mappers.remove(mapper);
        }
    }

    /**
     * A copy, so mapper callbacks run without the list lock and may add or remove mappers.
     */
    private List<ScriptingMapper> getMappers() {
        synchronized (mappers) {
            return new ArrayList<ScriptingMapper>(mappers);
        }
    }

    /**
     * Tells every mapper that the mappers are all registered.
     */
    public void loadMappers() {
        for (ScriptingMapper mapper : getMappers()) {
            mapper.loadMapper();
        }
    }

    public void unloadMappers() {
        for (ScriptingMapper mapper : getMappers()) {
            mapper.unloadMapper();
        }
    }

    /**
     * The shared scope holding the standard objects and the script types; built the first time.
     */
    public static Scriptable defineTypes() {
        return SHARED.getTypeScope();
    }

    /**
     * Built once, lazily, under the lock on this. Mappers added later are defined by addMapper.
     */
    private synchronized Scriptable getTypeScope() {
        if (typeScope == null) {
            Context cx = Context.enter();
            try {
                ScriptableObject scope = cx.initStandardObjects();
                for (Class<?> type : TYPES) {
                    try {
                        defineClass(scope, type);
                    } catch (Exception e) {
                        log.error("Unable to define script type " + type.getName(), e);
                    }
                }
                for (ScriptingMapper mapper : getMappers()) {
                    mapper.defineTypesInScope(scope);
                }
                // Assigned only after every definition. If a mapper throws, typeScope stays null
                // and the next call builds the scope again.
                typeScope = scope;
            } finally {
                Context.exit();
            }
        }
        return typeScope;
    }

    @SuppressWarnings("unchecked")
    private static void defineClass(ScriptableObject scope, Class<?> type) throws Exception {
        ScriptableObject.defineClass(scope, (Class<? extends Scriptable>) type);
    }

    /**
     * Lets every mapper define its singletons in a new main scope.
     */
    public static void defineSingletonsInScope(Scriptable main) {
        for (ScriptingMapper mapper : SHARED.getMappers()) {
            mapper.defineSingletonsInScope(main);
        }
    }

    /**
     * Lets every mapper remove what it defined in a main scope.
     */
    public static void undefineModelInScope(Scriptable main) {
        for (ScriptingMapper mapper : SHARED.getMappers()) {
            mapper.undefineInScope(main);
        }
    }

    /**
     * Builds a script object with the constructor of the given script type.
     */
    public static Scriptable createNewScriptableObject(Scriptable scope, String className, Object[] args) {
        // Uses the thread's current Context when there is one. A Context is entered and exited
        // here only when there is none, so a caller's Context is never exited.
        Context cx = Context.getCurrentContext();
        boolean entered = false;
        if (cx == null) {
            cx = Context.enter();
            entered = true;
        }
        try {
            // Looked up from the top-level scope, so the type must have been defined there, as the
            // type scope does.
            return cx.newObject(ScriptableObject.getTopLevelScope(scope), className, args);
        } finally {
            if (entered) {
                Context.exit();
            }
        }
    }

    /**
     * The script form of a Java object: strings, numbers and booleans as they are, arrays and
     * collections as script arrays, maps as script objects, dates as script dates, model objects
     * as their script types, and any other object through the mappers or as a Java object.
     */
    @SuppressWarnings("rawtypes")
    public static Object newScriptableObject(Scriptable scope, Object source) {
        // Values scripts can use directly are returned unchanged, script objects included.
        if (source == null || source instanceof String || source instanceof Number || source instanceof Boolean
                || source instanceof Scriptable) {
            return source;
        }
        Context cx = Context.getCurrentContext();
        boolean entered = false;
        if (cx == null) {
            cx = Context.enter();
            entered = true;
        }
        try {
            Scriptable top = ScriptableObject.getTopLevelScope(scope);
            if (source instanceof Object[] || source instanceof Collection) {
                // A collection becomes a script array in iteration order, and each element is
                // converted the same way.
                Object[] elements = source instanceof Collection ? ((Collection) source).toArray() : (Object[]) source;
                Object[] converted = new Object[elements.length];
                for (int i = 0; i < elements.length; i++) {
                    converted[i] = newScriptableObject(scope, elements[i]);
                }
                return cx.newArray(top, converted);
            }
            if (source instanceof Map) {
                Scriptable object = cx.newObject(top);
                for (Object entry : ((Map) source).entrySet()) {
                    Map.Entry mapEntry = (Map.Entry) entry;
                    // Keys are turned into strings, so the keys 1 and "1" fall on the same
                    // property and the last one written wins.
                    ScriptableObject.putProperty(object, String.valueOf(mapEntry.getKey()),
                            newScriptableObject(scope, mapEntry.getValue()));
                }
                return object;
            }
            if (source instanceof Date) {
                // A script Date built from the epoch milliseconds.
                return cx.newObject(top, "Date", new Object[] {Double.valueOf(((Date) source).getTime())});
            }
            // Model objects are wrapped before the mappers are asked, so a mapper cannot replace
            // their script type.
            ScriptableObject wrapper = wrapModelObject(source);
            if (wrapper != null) {
                return attach(top, wrapper);
            }
            // The first mapper, in registration order, that returns a non-null object wins.
            for (ScriptingMapper mapper : SHARED.getMappers()) {
                Scriptable mapped = mapper.wrapObjectInScope(scope, source);
                if (mapped != null) {
                    return mapped;
                }
            }
            // Anything else gets Rhino's default Java wrapping.
            return Context.javaToJS(source, top);
        } finally {
            if (entered) {
                Context.exit();
            }
        }
    }

    private static ScriptableObject wrapModelObject(Object source) {
        // The first matching instanceof wins, so an object of two listed types gets the earlier
        // one.
        if (source instanceof Workflow) {
            return new JSWorkflow((Workflow) source);
        } else if (source instanceof WorkflowToken) {
            return new JSWorkflowToken((WorkflowToken) source);
        } else if (source instanceof WorkflowCategory) {
            return new JSWorkflowCategory((WorkflowCategory) source);
        } else if (source instanceof PolicyTemplateCategory) {
            return new JSPolicyTemplateCategory((PolicyTemplateCategory) source);
        } else if (source instanceof ResourceElementCategory) {
            return new JSResourceElementCategory((ResourceElementCategory) source);
        } else if (source instanceof ConfigurationElementCategory) {
            return new JSConfigurationElementCategory((ConfigurationElementCategory) source);
        } else if (source instanceof Package) {
            return new JSPackage((Package) source);
        } else if (source instanceof LdapUser) {
            return new JSLdapUser((LdapUser) source);
        } else if (source instanceof LdapGroup) {
            return new JSLdapGroup((LdapGroup) source);
        } else if (source instanceof ModuleInfo) {
            return new JSSDKModuleDescription((ModuleInfo) source);
        } else if (source instanceof SDKTypeDescription) {
            return new JSSDKTypeDescription((SDKTypeDescription) source);
        } else if (source instanceof UserToken) {
            return new JSCredential((UserToken) source);
        } else if (source instanceof URL) {
            return new JSUrl((URL) source);
        } else if (source instanceof File) {
            return new JSFile((File) source);
        } else if (source instanceof PolicyEventTrigger) {
            return JSEventTrigger.of((PolicyEventTrigger) source);
        }
        return null;
    }

    /**
     * Objects made with new here have no scope. The prototype comes from the class defined in the
     * top scope, and when that type is not defined the object keeps no prototype.
     */
    private static Scriptable attach(Scriptable top, ScriptableObject object) {
        object.setParentScope(top);
        Scriptable prototype = ScriptableObject.getClassPrototype(top, object.getClassName());
        if (prototype != null) {
            object.setPrototype(prototype);
        }
        return object;
    }

    /**
     * The Java form of a script value: wrapped objects unwrapped, script arrays as Object[],
     * script dates as Date, script strings as String, undefined as null.
     */
    public static Object toJavaObject(Object value) {
        // Rhino returns NOT_FOUND for a missing property. It is treated like undefined.
        if (value == null || value instanceof Undefined || value == UniqueTag.NOT_FOUND) {
            return null;
        }
        if (value instanceof Wrapper) {
            // Checked first, so any wrapper, JSEventTrigger included, gives back its Java object.
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof ConsString) {
            return value.toString();
        }
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            // Each element is converted the same way. An element the array does not hold comes
            // back as NOT_FOUND and so becomes null.
            Object[] result = new Object[(int) array.getLength()];
            for (int i = 0; i < result.length; i++) {
                result[i] = toJavaObject(array.get(i, array));
            }
            return result;
        }
        if (value instanceof Scriptable && "Date".equals(((Scriptable) value).getClassName())) {
            // Script dates are recognised by their class name "Date".
            return Context.jsToJava(value, Date.class);
        }
        // Anything else, such as numbers, booleans or plain script objects, is returned unchanged.
        return value;
    }
}
