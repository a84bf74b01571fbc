package ch.dunes.scripting.jsmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The execution context of a script run: named and typed parameters set by the caller, readable
 * by the script.
 */
public class ExecutionContextObject extends ScriptableObject {

    /**
     * Holds plain Java values; they are wrapped for the script only when read through
     * getParameter.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so parameterNames lists names in the order they were first added.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    /**
     * Same keys as values; addParameter always writes both maps together.
     */
    private final Map<String, String> types = new LinkedHashMap<String, String>();

    public ExecutionContextObject(Scriptable scope) {
        setParentScope(ScriptableObject.getTopLevelScope(scope));
        // DONTENUM keeps these functions out of property enumeration in scripts.
        defineFunctionProperties(new String[] {"getParameter", "getType", "parameterNames"},
                ExecutionContextObject.class, ScriptableObject.DONTENUM);
    }

    @Override
    public String getClassName() {
        return "ExecutionContext";
    }

    public void addParameter(String name, String type, Object value) {
        // Adding an existing name again replaces its value and type but keeps its first position.
        values.put(name, value);
        types.put(name, type);
    }

    /**
     * The value of a parameter, wrapped for the script; undefined names give null.
     */
    public Object getParameter(String name) {
        return Definitions.newScriptableObject(getParentScope(), values.get(name));
    }

    public String getType(String name) {
        return types.get(name);
    }

    public Object parameterNames() {
        Context cx = Context.getCurrentContext();
        Object[] names = values.keySet().toArray();
        // Without a current Rhino context, as when called from plain Java, a Java array is
        // returned.
        return cx != null ? cx.newArray(getParentScope(), names) : names;
    }
}
