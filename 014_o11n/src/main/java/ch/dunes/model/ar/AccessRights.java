package ch.dunes.model.ar;

import java.io.Serializable;

/**
 * The rights an LDAP user or group has on an object: a string of right letters
 * (r view, x execute, i inspect, c edit, a admin).
 */
public class AccessRights implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String ownerId;
    private String ldapNamespace;
    private String rights;

    public AccessRights() {
    }

    public AccessRights(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getLdapNamespace() {
        return ldapNamespace;
    }

    public void setLdapNamespace(String ldapNamespace) {
        this.ldapNamespace = ldapNamespace;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    /**
     * True when every given right letter is part of these rights.
     */
    public boolean hasRights(char[] wanted) {
        if (wanted == null) {
            return true;
        }
        for (char c : wanted) {
            if (rights == null || rights.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "AccessRights[" + ownerId + ", " + ldapNamespace + ", " + rights + "]";
    }
}
