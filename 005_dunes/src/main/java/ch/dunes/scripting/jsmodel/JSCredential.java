package ch.dunes.scripting.jsmodel;

import ch.dunes.util.UserToken;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A user name and password as seen by scripts.
 */
public class JSCredential extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "Credential";

    /**
     * Null on the prototype; the getters then return null.
     */
    private UserToken source;

    /** Used by Rhino to build the prototype. */
    public JSCredential() {
        super();
    }

    JSCredential(UserToken source) {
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

    public String jsGet_username() {
        return source != null ? source.getUserName() : null;
    }

    /**
     * Only the user name is a script property; Java callers get the whole token here.
     */
    public UserToken getUserToken() {
        return source;
    }
}
