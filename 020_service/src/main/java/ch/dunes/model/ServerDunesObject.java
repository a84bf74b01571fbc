package ch.dunes.model;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import ch.dunes.model.pkg.Package;
import ch.dunes.model.task.Task;

import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.DunesServerException;

/**
 * The root object of the server inventory; it carries the server-wide access rights.
 */
public class ServerDunesObject extends DunesObject implements IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    public static final String ROOT_ID = "_ROOT";

    /**
     * Transient caches: not serialized, and loaded again on first use.
     */
    private transient Collection<Task> allTasks;
    private transient Collection<Package> allPackages;

    public ServerDunesObject() {
        super(ROOT_ID);
    }

    /**
     * The root object seen through the given factory.
     */
    public ServerDunesObject(IObjectFactory factory) {
        super(ROOT_ID);
        try {
            // The checked exception is rethrown unchecked, so this constructor declares none.
            register(factory);
        } catch (AlreadyRegisteredException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getDunesObjectName() {
        return SERVER_OBJECT_NAME;
    }

    public String getDisplayName() {
        return "Server";
    }

    /**
     * The server object has no rights parent.
     */
    @Override
    public ModelObjectHandle getParentObjectHandle() {
        return null;
    }

    /**
     * The top workflow folders, read through the factory of this object.
     */
    public Collection<WorkflowCategory> getRootWorkflowCategorys() {
        try {
            return getBoundFactory().getRootWorkflowCategorys();
        } catch (RemoteException e) {
            // Factory errors are rethrown unchecked, so this getter declares none.
            throw new IllegalStateException("Unable to read the root workflow categories", e);
        } catch (DunesServerException e) {
            throw new IllegalStateException("Unable to read the root workflow categories", e);
        }
    }

    /**
     * All the scheduled tasks, read once through the factory and kept in step by the callers.
     */
    public synchronized Collection<Task> getAllTasks() throws RemoteException, DunesServerException {
        if (allTasks == null) {
            // Copied into its own list, so objectDeleted removes from the cache and never from the
            // factory's collection.
            allTasks = new ArrayList<Task>(getBoundFactory().getAllTasks());
        }
        // The cached list itself is returned; changes by callers show in later calls, outside the
        // lock.
        return allTasks;
    }

    /**
     * All the packages, read once through the factory and kept in step by the callers.
     */
    public synchronized Collection<Package> getAllPackages() throws RemoteException, DunesServerException {
        if (allPackages == null) {
            allPackages = new ArrayList<Package>(getBoundFactory().getAllPackages());
        }
        return allPackages;
    }

    /**
     * Removes a deleted object from the collections kept by this object.
     */
    public synchronized void objectDeleted(Object object) {
        // A cache not yet loaded is skipped; the next read loads it fresh.
        if (allTasks != null) {
            allTasks.remove(object);
        }
        if (allPackages != null) {
            allPackages.remove(object);
        }
    }

    @Override
    public synchronized void invalidate() {
        // The next getAllTasks or getAllPackages reads through the factory again.
        allTasks = null;
        allPackages = null;
    }

    /**
     * Fails when no factory is bound, and never returns null.
     */
    private IVSOFactory getBoundFactory() {
        IVSOFactory factory = getVSOFactory();
        if (factory == null) {
            throw new IllegalStateException("The server object is not bound to a factory");
        }
        return factory;
    }
}
