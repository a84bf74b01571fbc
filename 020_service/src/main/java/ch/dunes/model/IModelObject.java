package ch.dunes.model;

/**
 * An object of the server model that has an id and a handle for access-rights checks.
 */
public interface IModelObject extends java.io.Serializable {

    String getId();

    /**
     * The handle (type and id) of this object.
     */
    ModelObjectHandle getObjectHandle();

    /**
     * The handle of the object whose rights this object inherits, in the given handle context;
     * null when there is none.
     */
    ModelObjectHandle getParentObjectHandle(Object context);

    /**
     * Binds this object to the factory it was loaded through.
     *
     * @throws AlreadyRegisteredException when it is already bound to a factory
     */
    void register(IObjectFactory factory) throws AlreadyRegisteredException;
}
