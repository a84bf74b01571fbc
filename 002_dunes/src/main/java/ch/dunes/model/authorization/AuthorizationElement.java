package ch.dunes.model.authorization;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;

/**
 * An authorization: the users of an LDAP element (user or group) get access to the objects named
 * by the authorization references of this element.
 */
public class AuthorizationElement extends DunesObject {

    private static final long serialVersionUID = 1L;

    /**
     * The only status that grants access; any other value, including the default 0, leaves the
     * element disabled.
     */
    public static final int STATUS_ENABLED = 1;

    private String name;

    private String description;

    /**
     * DN of the LDAP user or group; matched case-insensitively against the user's own DN, else as
     * a group the user is a member of.
     */
    private String ldapDn;

    private int status;

    public AuthorizationElement() {
        super();
    }

    public AuthorizationElement(IVSOFactory factory, String id) {
        super(id);
        try {
            // A constructor can not declare the checked exception, so a second registration
            // surfaces as IllegalStateException.
            register(factory);
        } catch (AlreadyRegisteredException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLdapDn() {
        return ldapDn;
    }

    public void setLdapDn(String ldapDn) {
        this.ldapDn = ldapDn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
