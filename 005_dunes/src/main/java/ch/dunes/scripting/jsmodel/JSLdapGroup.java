package ch.dunes.scripting.jsmodel;

import ch.dunes.login.ldap.LdapGroup;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * An LDAP group as seen by scripts.
 */
public class JSLdapGroup extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "LdapGroup";

    /**
     * Null on the prototype built by the no-argument constructor; every getter then returns null.
     */
    private LdapGroup source;

    /** Used by Rhino to build the prototype. */
    public JSLdapGroup() {
        super();
    }

    /**
     * Package-private, so script instances are made within this package.
     */
    JSLdapGroup(LdapGroup source) {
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

    public String jsGet_dn() {
        return source != null ? source.getDn() : null;
    }

    public String jsGet_name() {
        return source != null ? source.getName() : null;
    }

    public String jsGet_commonName() {
        return source != null ? source.getCommonName() : null;
    }

    public String jsGet_displayName() {
        return source != null ? source.getDisplayName() : null;
    }

}
