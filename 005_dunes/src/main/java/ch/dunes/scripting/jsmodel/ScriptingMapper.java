package ch.dunes.scripting.jsmodel;

import org.mozilla.javascript.Scriptable;

/**
 * Adds script types, singletons and object wrappers to the scripting scopes (the server part,
 * each plug-in).
 */
public interface ScriptingMapper {

    /** Called once the mappers are all registered. */
    void loadMapper();

    void unloadMapper();

    /** Defines the script types (constructors) in the shared type scope. */
    void defineTypesInScope(Scriptable scope);

    void defineInScope(Scriptable scope);

    /** Defines the singletons (global objects) in a new main scope. */
    void defineSingletonsInScope(Scriptable scope);

    /** Removes what was defined in a main scope that is no longer used. */
    void undefineInScope(Scriptable scope);

    /**
     * The script object for the given Java object, or null when this mapper does not handle it.
     */
    Scriptable wrapObjectInScope(Scriptable scope, Object source);
}
