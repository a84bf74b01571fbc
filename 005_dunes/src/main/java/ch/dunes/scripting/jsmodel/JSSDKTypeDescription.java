package ch.dunes.scripting.jsmodel;

import ch.dunes.model.sdk.SDKTypeDescription;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * The description of a plug-in type as seen by scripts.
 */
public class JSSDKTypeDescription extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "SDKTypeDescription";

    /**
     * Null on the prototype built by the no-argument constructor; getters then give null or false.
     */
    private SDKTypeDescription source;

    /** Used by Rhino to build the prototype. */
    public JSSDKTypeDescription() {
        super();
    }

    JSSDKTypeDescription(SDKTypeDescription source) {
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

    public String jsGet_type() {
        return source != null ? source.getType() : null;
    }

    public boolean jsGet_inInventory() {
        // False when there is no source.
        return source != null ? source.isInInventory() : false;
    }

}
