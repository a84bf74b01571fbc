package ch.dunes.model.dunes;

import java.io.Serializable;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;

/**
 * Base of every persistent model object: an id, and the factory it was loaded through (used to
 * load its content and related objects lazily).
 */
public abstract class DunesObject implements IAccessRightsOwner, Serializable {

    private static final long serialVersionUID = 1L;

    /** Handle type of the server object, which ends every rights-parent chain. */
    public static final String SERVER_OBJECT_NAME = "VSOServer";

    private String id;

    /**
     * Transient: a deserialized object has no factory until register is called again.
     */
    private transient IObjectFactory factory;

    public DunesObject() {
        super();
    }

    public DunesObject(String id) {
        this.id = id;
    }

    /**
     * An object with its id, attached to the given factory (null for none).
     */
    public DunesObject(IVSOFactory factory, String id) {
        this.id = id;
        this.factory = factory;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The type name of the object, as used in URIs and queries: the simple class name.
     */
    public String getDunesObjectName() {
        // The simple name is used, so classes with the same name in different packages share one
        // type name.
        return getClass().getSimpleName();
    }

    /**
     * Attaches the factory this object was loaded through.
     *
     * @throws AlreadyRegisteredException when it is already attached to another factory
     */
    @Override
    public void register(IObjectFactory factory) throws AlreadyRegisteredException {
        // Registering with the same factory again is allowed, and passing null is allowed and
        // detaches the object.
        if (this.factory != null && factory != null && this.factory != factory) {
            throw new AlreadyRegisteredException(getDunesObjectName() + " '" + id + "' is already registered");
        }
        this.factory = factory;
    }

    /**
     * The model factory the object is attached to, used to read its content and related objects;
     * null when it is not attached to one.
     */
    public IVSOFactory getFactory() {
        // Only model factories are returned, so any other IObjectFactory gives null, as if none
        // were attached.
        return factory instanceof IVSOFactory ? (IVSOFactory) factory : null;
    }

    /**
     * Same as {@link #getFactory()}.
     */
    public IVSOFactory getVSOFactory() {
        return getFactory();
    }

    /**
     * Drops what was loaded lazily, so that the next access reads it again. Subclasses that
     * cache content extend it.
     */
    public void invalidate() {
        // nothing cached at this level
    }

    @Override
    public ModelObjectHandle getObjectHandle() {
        return new ModelObjectHandle(getDunesObjectName(), getId());
    }

    /**
     * The handle of the object whose rights apply to this one; objects without a parent category
     * hang under the server object.
     */
    public ModelObjectHandle getParentObjectHandle() {
        return new ModelObjectHandle(SERVER_OBJECT_NAME, null);
    }

    /**
     * The parent handle, carrying the given handle context.
     */
    @Override
    public ModelObjectHandle getParentObjectHandle(Object context) {
        ModelObjectHandle parent = getParentObjectHandle();
        // A null parent from a subclass stays null.
        return parent != null ? new ModelObjectHandle(parent.getType(), parent.getId(), context) : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The classes must match exactly, so a subclass never equals its superclass with the same
        // id. An object without an id equals only itself.
        if (obj == null || obj.getClass() != getClass() || id == null) {
            return false;
        }
        return id.equals(((DunesObject) obj).id);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when there is no id, to match equals. Setting the id
        // later changes the hash, so the object must not sit in a hash set or map at that moment.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return getDunesObjectName() + "[" + id + "]";
    }
}
