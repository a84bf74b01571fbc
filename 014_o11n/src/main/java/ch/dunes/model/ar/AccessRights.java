package ch.dunes.model.ar;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.ModelObjectHandle;

/**
 * The rights an LDAP user or group has on an object: a string of right letters
 * (r view, x execute, i inspect, c edit, a admin).
 */
public class AccessRights implements IModelObject {
    private static final long serialVersionUID = 1L;

    public static final String DUNES_OBJECT_NAME = "AccessRights";

    private String id;
    private String ownerId;
    private String ldapNamespace;
    private String rights;
    /**
     * This is not serialized, so a deserialized object starts unregistered.
     */
    private transient IObjectFactory factory;

    public AccessRights() {
    }

    public AccessRights(String id) {
        this.id = id;
    }

    @Override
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
        // A null request asks for nothing and passes, and so does an empty array.
        if (wanted == null) {
            return true;
        }
        // Order and repeats do not matter: rights "rx" grant {'x','r'} but not {'r','c'}. Null
        // rights fail any non-empty request.
        for (char c : wanted) {
            if (rights == null || rights.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ModelObjectHandle getObjectHandle() {
        return new ModelObjectHandle(DUNES_OBJECT_NAME, id);
    }

    /**
     * The rights record names its owner by id only, so no parent handle can be built.
     */
    @Override
    public ModelObjectHandle getParentObjectHandle(Object context) {
        return null;
    }

    @Override
    public void register(IObjectFactory factory) throws AlreadyRegisteredException {
        // Registering again with the same factory is allowed; only a different factory is refused.
        if (this.factory != null && this.factory != factory) {
            throw new AlreadyRegisteredException(getObjectHandle() + " is already registered");
        }
        this.factory = factory;
    }

    @Override
    public String toString() {
        return "AccessRights[" + ownerId + ", " + ldapNamespace + ", " + rights + "]";
    }
}
