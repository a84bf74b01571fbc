package ch.dunes.scripting.jsmodel;

import ch.dunes.model.sdk.ModuleInfo;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * The description of a plug-in as seen by scripts.
 */
public class JSSDKModuleDescription extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "SDKModuleDescription";

    /**
     * Null on the prototype built by the no-argument constructor; getters then give null or false.
     */
    private ModuleInfo source;

    /** Used by Rhino to build the prototype. */
    public JSSDKModuleDescription() {
        super();
    }

    JSSDKModuleDescription(ModuleInfo source) {
        this.source = source;
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Object unwrap() {
        return source;
    }

    public String jsGet_name() {
        return source != null ? source.getModuleName() : null;
    }

    public String jsGet_displayName() {
        return source != null ? source.getModuleDisplayName() : null;
    }

    public boolean jsGet_hasInventory() {
        // False when there is no source.
        return source != null ? source.hasInventory() : false;
    }

}
