package ch.dunes.scripting.jsmodel;

import ch.dunes.login.ldap.LdapUser;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * An LDAP user as seen by scripts.
 */
public class JSLdapUser extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "LdapUser";

    /**
     * Null on the prototype built by the no-argument constructor; every getter then returns null.
     */
    private LdapUser source;

    /** Used by Rhino to build the prototype. */
    public JSLdapUser() {
        super();
    }

    /**
     * Package-private, so script instances are made within this package.
     */
    JSLdapUser(LdapUser source) {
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

    public String jsGet_email() {
        return source != null ? source.getEmailAddress() : null;
    }

}
