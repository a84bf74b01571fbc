/*
 * Maps a fixed set of catalog IDs to one shared instance of each catalog subclass, and each
 * subclass presents one kind of server object as a tree whose root is the catalog itself. getEntry
 * resolves a path of names. It starts at getRootItem, asks getChildItems for each level's
 * children, and keeps the first child whose getObjectName equals the segment and that passes
 * isAccessible. getParent walks the same tree upward. Every child lookup fetches a factory client
 * from VcoContextHolder at call time, so results depend on the current caller context. The
 * registry is a static map filled once during class initialization and shared by all callers.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions.CatalogPathException;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types.CatalogItemType;
import com.vmware.o11n.web.auth.context.VcoContextHolder;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A base class that represents a generic catalog and a factory of standard
 * catalogs in a Dunes server.
 * 
 * Each catalog has a unique ID and the static {@link #getAvailableCatalogs()}
 * method provides the list of all available catalog types on a Dunes server.
 * 
 */
public abstract class Catalog extends DunesObject {

    /**
     * Catalog IDs. They are the registry keys and also the value getEntry expects as the first
     * path segment.
     */
    public static final String ACTIONS = "Actions";
    public static final String RESOURCES = "Resources";
    public static final String CONFIGURATIONS = "Configurations";
    public static final String TASKS = "Tasks";
    public static final String USER_INTERACTIONS = "UserInteractions";
    public static final String WORKFLOWS = "Workflows";
    public static final String WORKFLOW_EXECUTIONS = "WorkflowExecutions";
    public static final String PACKAGES = "Packages";

    /**
     * Type name reported by getDunesObjectName for every catalog subclass.
     */
    public static final String CATALOG_TYPE_NAME = "Catalog";

    private static final long serialVersionUID = 1L;

    /**
     * Registry keyed by catalog ID. The static block fills it and nothing shown modifies it
     * afterwards. Because it is a HashMap, the order in which getAvailableCatalogs returns the
     * catalogs is not defined.
     */
    private static final Map<String, Catalog> CATALOGS = new HashMap<String, Catalog>();

    static {
        // Each catalog is built with its own constant as its ID. The registry key therefore
        // matches the ID that getEntry compares with pathSegments[0].
        CATALOGS.put(ACTIONS, new ActionsCatalog(ACTIONS));
        CATALOGS.put(WORKFLOWS, new WorkflowsCatalog(WORKFLOWS));
        CATALOGS.put(USER_INTERACTIONS, new UserInteractionsCatalog(
                USER_INTERACTIONS));
        CATALOGS.put(TASKS, new TasksCatalog(TASKS));
        CATALOGS.put(CONFIGURATIONS, new ConfigurationsCatalog(CONFIGURATIONS));
        CATALOGS.put(RESOURCES, new ResourcesCatalog(RESOURCES));
        CATALOGS.put(WORKFLOW_EXECUTIONS, new WorkflowExecutionsCatalog(
                WORKFLOW_EXECUTIONS));
        CATALOGS.put(PACKAGES, new PackagesCatalog(PACKAGES));
    }

    public Catalog(String id) {
        super(null, id);
    }

    @Override
    public String getDunesObjectName() {
        return CATALOG_TYPE_NAME;
    }

    /**
     * Returns null for a name that is not one of the registered IDs. The lookup is case-sensitive.
     */
    public static Catalog getInstance(String catalogName) {
        return CATALOGS.get(catalogName);
    }

    public static Collection<Catalog> getAvailableCatalogs() {
        // Returns the map's values view, which is backed by the shared registry, not a separate
        // list.
        return CATALOGS.values();
    }

    /**
     * Gets a Dunes catalog object by a path string representation.
     * 
     * @param pathSegments
     *            a path that is represented as segments, where the first
     *            segment is a catalog ID followed by path segments that
     *            represent the element names to descend into. The last path
     *            segment is the name of the requested object. If the path
     *            segment refers to the catalog only, the Catalog object is
     *            returned.
     * @return the Dunes item that is found by path
     * @throws CatalogPathException
     *             if no catalog entry matches the path
     * @throws RemoteException
     * @throws DunesServerException
     */
    public DunesObject getEntry(String[] pathSegments) throws CatalogPathException,
            RemoteException, DunesServerException {
        // Rejects an empty path and any path whose first segment names a different catalog. For
        // example, {"Tasks"} sent to the Workflows catalog fails here. A null array would throw
        // NullPointerException on the length check.
        if (pathSegments.length == 0 || !pathSegments[0].equals(getId())) {
            throw new CatalogPathException("No catalog entry for path '"
                    + Arrays.toString(pathSegments) + "'");
        }

        // A path that holds only the catalog ID resolves to the catalog itself, without any server
        // call.
        if (pathSegments.length == 1) {
            return this;
        }

        // Descent starts at segment 1 because segment 0 has already been matched. For
        // {"Workflows","Library","Deploy"}, the lookup matches "Library" among the root's
        // children, then "Deploy" among that category's children.
        DunesObject obj = nextItem(1, pathSegments, getRootItem());
        if (obj != null) {
            return obj;
        }

        // Reached when no child at some level matches its segment.
        throw new CatalogPathException("No catalog entry for path '"
                + Arrays.toString(pathSegments) + "'");
    }

    /**
     * Matches pathSegments[i] among the children of parent, then recurses with i+1 until the last
     * segment is matched. Returns null when no child matches. getEntry only calls this with i of
     * at least 1 and no greater than the last index.
     */
    private DunesObject nextItem(int i, String[] pathSegments, DunesObject parent)
            throws RemoteException, DunesServerException {
        int lastIndex = pathSegments.length - 1;
        // Fetches children from the server once per path level, so resolving a path of n segments
        // after the ID makes n child queries.
        for (DunesObject child : getChildItems(parent)) {
            // Matching is exact and case-sensitive. A child whose getObjectName is null never
            // matches, and a null path segment would throw NullPointerException.
            if (pathSegments[i].equals(getObjectName(child))
                    && isAccessible(child)) {
                if (i == lastIndex) {
                    return child;
                } else if (i < lastIndex) {
                    // The recursive result is returned directly, even when it is null. A later
                    // sibling with the same name is therefore never tried after the first match
                    // fails deeper down.
                    return nextItem(i + 1, pathSegments, child);
                }
            }
        }

        return null;
    }

    /**
     * Checks whether a given object is accessible in the catalog. The default
     * implementation of the method returns <code>true</code> unconditionally.
     * The method can be overridden to implement a status filtering for each
     * catalog independently.
     * 
     * @param child
     *            the object to check
     * @return whether the object is accessible
     */
    protected boolean isAccessible(DunesObject child) {
        // Catalogs that do not override this accept every child that getChildItems returns.
        return true;
    }

    /**
     * Gives the name that a path segment is compared with. Some subclasses return null for unknown
     * types, and others throw IllegalArgumentException.
     */
    public abstract String getObjectName(DunesObject obj) throws RemoteException,
            DunesServerException;

    /**
     * The tree's root, and the parent passed to getChildItems for the first path segment.
     */
    public DunesObject getRootItem() throws RemoteException, DunesServerException {
        return this;
    }

    /**
     * Must accept the object returned by getRootItem as parent, as well as any child it returned
     * earlier that can have children.
     */
    public abstract Collection<? extends DunesObject> getChildItems(DunesObject parent)
            throws RemoteException, DunesServerException;

    /**
     * Upward counterpart of getChildItems. The shown subclasses return the catalog for top-level
     * items and null for types they do not hold.
     */
    public abstract DunesObject getParent(DunesObject obj);

    /**
     * Standard Actions catalog
     */
    public static class ActionsCatalog extends Catalog {
        private static final long serialVersionUID = 1L;

        public ActionsCatalog(String id) {
            super(id);
        }

        @Override
        protected boolean isAccessible(DunesObject child) {
            // Only action categories and script modules can be matched by a path segment.
            return (child instanceof ScriptModuleCategory)
                    || (child instanceof ScriptModule);
        }

        @Override
        public String getObjectName(DunesObject obj) {
            // For any other type this returns null, which nextItem treats as no match.
            if (obj instanceof ScriptModule) {
                return ((ScriptModule) obj).getName();
            } else if (obj instanceof ScriptModuleCategory) {
                return ((ScriptModuleCategory) obj).getName();
            } else if (obj instanceof Catalog) {
                return ((Catalog) obj).getId();
            }

            return null;
        }

        @Override
        public Collection<DunesObject> getChildItems(DunesObject parent)
                throws RemoteException, DunesServerException {
            IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();

            // A category yields only its script modules, not subcategories, so action paths are
            // exactly ID, category, module.
            if (parent instanceof ScriptModuleCategory) {
                List<DunesObject> result = new ArrayList<DunesObject>();
                result.addAll(factory
                        .getScriptModules(((ScriptModuleCategory) parent)));
                return result;
            } else if (parent instanceof ActionsCatalog) {
                // The catalog's children are the root action categories.
                return factory.getRootScriptModuleCategorys();
            }

            // This is reached for a script module when a path runs past it. For example,
            // {"Actions","cat","mod","x"} ends here with IllegalArgumentException rather than
            // CatalogPathException.
            throw new IllegalArgumentException("Unsupported object type "
                    + parent.getDunesObjectName());
        }

        @Override
        public DunesObject getRootItem() throws RemoteException,
                DunesServerException {
            return this;
        }

        @Override
        public DunesObject getParent(DunesObject obj) {
            // A module's parent is its category, and every category's parent is the catalog, which
            // matches the two-level shape that getChildItems builds.
            if (obj instanceof ScriptModule) {
                return ((ScriptModule) obj).getScriptModuleCategory();
            }

            if (obj instanceof ScriptModuleCategory) {
                return this;
            }

            return null;
        }
    }

    /**
     * Standard Workflows catalog
     */
    public static class WorkflowsCatalog extends Catalog {
        private static final long serialVersionUID = 1L;

        public WorkflowsCatalog(String id) {
            super(id);
        }

        /**
         * Path lookup accepts only workflow categories and workflows. This applies both to
         * intermediate segments and to the final segment.
         */
        @Override
        protected boolean isAccessible(DunesObject child) {
            // Non-category, non-workflow children are skipped even when their names match.
            return (child instanceof WorkflowCategory)
                    || (child instanceof Workflow);
        }

        @Override
        public String getObjectName(DunesObject obj) {
            // Returns null for other types, so they never match a segment.
            if (obj instanceof Workflow) {
                return ((Workflow) obj).getName();
            } else if (obj instanceof WorkflowCategory) {
                return ((WorkflowCategory) obj).getName();
            } else if (obj instanceof Catalog) {
                return ((Catalog) obj).getId();
            }
            return null;
        }

        @Override
        public Collection<DunesObject> getChildItems(DunesObject parent)
                throws RemoteException, DunesServerException {
            IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();

            if (parent instanceof WorkflowCategory) {
                List<DunesObject> result = new ArrayList<DunesObject>();
                // Subcategories are added before workflows. If a subcategory and a workflow share
                // a name, the first-match rule in nextItem picks the subcategory.
                result.addAll(factory
                        .getWorkflowCategorys(((WorkflowCategory) parent)));
                result.addAll(factory.getWorkflows(((WorkflowCategory) parent)));
                return result;
            } else if (parent instanceof WorkflowsCatalog) {
                return factory.getRootWorkflowCategorys();
            }

            // A workflow used as an intermediate path segment throws here, because workflows have
            // no children.
            throw new IllegalArgumentException("Unsupported object type "
                    + parent.getDunesObjectName());
        }

        @Override
        public DunesObject getRootItem() throws RemoteException,
                DunesServerException {
            return this;
        }

        @Override
        public DunesObject getParent(DunesObject obj) {
            if (obj instanceof Workflow) {
                return ((Workflow) obj).getWorkflowCategory();
            }

            if (obj instanceof WorkflowCategory) {
                // A category with no parent category is top-level, so its parent is the catalog.
                // This mirrors getChildItems returning the root categories for the catalog.
                DunesObject parent = ((WorkflowCategory) obj)
                        .getParentWorkflowCategory();
                return parent != null ? parent : this;
            }

            return null;
        }
    }

    /**
     * Standard User Interactions catalog
     */
    public static class UserInteractionsCatalog extends Catalog {
        private static final long serialVersionUID = 1L;

        public UserInteractionsCatalog(String id) {
            super(id);
        }

        @Override
        public String getObjectName(DunesObject object) throws RemoteException,
                DunesServerException {
            // Any Catalog is named by this catalog's own ID, not by the argument's ID.
            if (object instanceof Catalog) {
                return this.getId();
            } else if (object instanceof WorkflowInput) {
                return ((WorkflowInput) object).getId();
            } else {
                // Only catalogs and workflow inputs have names. Any other object passed in throws.
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Collection<DunesObject> getChildItems(DunesObject parent)
                throws RemoteException, DunesServerException {
            // The tree is flat. Only the catalog has children, so a path longer than ID plus one
            // input name finds nothing.
            if (parent instanceof UserInteractionsCatalog) {
                IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
                Collection<?> workflowInputs = factory.getAllWorkflowInputs();
                return filterInvalidWorkflowInputs(workflowInputs);
            } else {
                return new ArrayList<DunesObject>();
            }
        }

        private Collection<DunesObject> filterInvalidWorkflowInputs(Collection<?> workflowInputs) {
            // The elements are assumed to be WorkflowInput. An element of another type fails with
            // ClassCastException when it is assigned in the loop.
            Iterator<WorkflowInput> iter = (Iterator<WorkflowInput>) workflowInputs.iterator();
            ArrayList<DunesObject> result = new ArrayList<DunesObject>();
            while (iter.hasNext()) {
                WorkflowInput wfInput = iter.next();
                // Inputs without a workflow token are dropped, so a path lookup cannot reach them.
                if (wfInput.getWorkflowToken() != null) {
                    result.add(wfInput);
                }
            }
            return result;
        }

        @Override
        public DunesObject getRootItem() throws RemoteException,
                DunesServerException {
            return this;
        }

        @Override
        public DunesObject getParent(DunesObject obj) {
            // Every input sits directly under the catalog, which matches the flat list from
            // getChildItems.
            if (obj instanceof WorkflowInput) {
                return this;
            } else {
                return null;
            }
        }
    }

    /**
     * Standard Tasks catalog
     */
    public static class TasksCatalog extends Catalog {
        private static final long serialVersionUID = 1L;

        public TasksCatalog(String id) {
            super(id);
        }

        @Override
        public String getObjectName(DunesObject obj) throws RemoteException,
                DunesServerException {
            // As in the other flat catalogs, any Catalog is named by this catalog's ID, and any
            // type other than Task throws.
            if (obj instanceof Catalog) {
                return this.getId();
            } else if (obj instanceof Task) {
                return ((Task) obj).getName();
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Collection<DunesObject> getChildItems(DunesObject parent)
                throws RemoteException, DunesServerException {
            // The tree is flat: the catalog's children are all tasks, and every other parent has
            // an empty list.
            if (parent instanceof TasksCatalog) {
                IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
                // Returns the factory's collection as it is, without a copy or a filter.
                return factory.getAllTasks();
            } else {
                return new ArrayList<DunesObject>();
            }
        }

        @Override
        public DunesObject getRootItem() throws RemoteException,
                DunesServerException {
            return this;
        }

        @Override
        public DunesObject getParent(DunesObject obj) {
            if (obj instanceof Task) {
                return this;
            } else {
                return null;
            }
        }
    }

    /**
     * Standard Configurations catalog
     */
    public static class ConfigurationsCatalog extends Catalog {
        private static final long serialVersionUID = 1L;

        public ConfigurationsCatalog(String id) {
            super(id);
        }

        @Override
        public String getObjectName(DunesObject object) throws RemoteException,
                DunesServerException {
            // Catalog, element and category names are covered. Other types throw
            // IllegalArgumentException.
            if (object instanceof Catalog) {
                return getId();
            } else if (object instanceof ConfigurationElement) {
                return ((ConfigurationElement) object).getName();
            } else if (object instanceof ConfigurationElementCategory) {
                return ((ConfigurationElementCategory) object).getName();
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Collection<? extends DunesObject> getChildItems(DunesObject parent)
                throws RemoteException, DunesServerException {
            IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();

            // This catalog does not override getRootItem, so the inherited root is the catalog,
            // which reaches this branch.
            if (parent instanceof ConfigurationsCatalog) {
                return factory.getRootConfigurationElementCategorys();
            } else if (parent instanceof ConfigurationElementCategory) {
                List<DunesObject> result = new ArrayList<DunesObject>();
                // Subcategories are listed before elements, so a subcategory wins on a shared
                // name.
                result.addAll(factory
                        .getConfigurationElementCategorys(((ConfigurationElementCategory) parent)));
                result.addAll(factory
                        .getConfigurationElements(((ConfigurationElementCategory) parent)));
                return result;
            }

            // Parents such as configuration elements get an empty list. A path that continues past
            // an element therefore ends in CatalogPathException instead of
            // IllegalArgumentException.
            return new ArrayList<DunesObject>();
        }

        @Override
        public DunesObject getParent(DunesObject obj) {
            if (obj instanceof ConfigurationElement) {
                return ((ConfigurationElement) obj).getConfigurationElementCategory();
            }

            if (obj instanceof ConfigurationElementCategory) {
                // Top-level categories report the catalog as their parent.
                DunesObject parent = ((ConfigurationElementCategory) obj).getParentConfigurationElementCategory();
                return parent != null ? parent : this;
            }

            return null;
        }
    }

    /**
     * Standard Resources catalog
     */
    public static class ResourcesCatalog extends Catalog {
        private static final long serialVersionUID = 1L;

        public ResourcesCatalog(String id) {
            super(id);
        }

        @Override
        public String getObjectName(DunesObject object) throws RemoteException,
                DunesServerException {
            // Anything that is neither an element nor a category, including the catalog itself, is
            // named by this catalog's ID.
            if (object instanceof ResourceElement) {
                return ((ResourceElement) object).getName();
            }
            if (object instanceof ResourceElementCategory) {
                return ((ResourceElementCategory) object).getName();
            } else {
                return getId();
            }
        }

        @Override
        public Collection<? extends DunesObject> getChildItems(DunesObject parent)
                throws RemoteException, DunesServerException {
            // Resource elements are leaves and have no children.
            if (parent instanceof ResourceElement) {
                return new ArrayList<DunesObject>();
            }

            if (parent instanceof ResourceElementCategory) {
                IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
                List<DunesObject> result = new ArrayList<DunesObject>();
                // Subcategories come before elements, so a subcategory wins on a shared name.
                result.addAll(factory
                        .getResourceElementCategorys((ResourceElementCategory) parent));
                result.addAll(factory
                        .getResourceElements((ResourceElementCategory) parent));
                return result;
            }

            // Any other parent, in practice the catalog root, gets the root resource categories.
            IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
            return factory.getRootResourceElementCategorys();
        }

        @Override
        public DunesObject getParent(DunesObject obj) {
            if (obj instanceof ResourceElement) {
                return ((ResourceElement) obj).getResourceElementCategory();
            }

            if (obj instanceof ResourceElementCategory) {
                // Top-level categories report the catalog as their parent, which mirrors the root
                // branch of getChildItems.
                DunesObject parent = ((ResourceElementCategory) obj).getParentResourceElementCategory();
                return parent != null ? parent : this;
            }

            return null;
        }
    }

    /**
     * Standard Executions catalog
     */
    public static class WorkflowExecutionsCatalog extends Catalog {
        private static final long serialVersionUID = 1L;

        public WorkflowExecutionsCatalog(String id) {
            super(id);
        }

        @Override
        public String getObjectName(DunesObject object) throws RemoteException,
                DunesServerException {
            // Unlike the other catalogs, this one also throws for a Catalog argument. That case is
            // never hit during lookup, because nextItem only names the children returned by
            // getChildItems.
            if (object instanceof WorkflowToken) {
                return ((WorkflowToken) object).getName();
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Collection<? extends DunesObject> getChildItems(DunesObject parent)
                throws RemoteException, DunesServerException {
            // Executions are fetched by the type name taken from CatalogItemType, and the tree is
            // flat under the catalog.
            if (parent instanceof WorkflowExecutionsCatalog) {
                IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
                return factory.findAll(CatalogItemType.WORKFLOW_EXECUTION.getDunesName());
            }
            // Tokens and any other parent have no children.
            return new ArrayList<DunesObject>();
        }

        @Override
        public DunesObject getParent(DunesObject obj) {
            // Every execution token sits directly under the catalog.
            if (obj instanceof WorkflowToken) {
                return this;
            } else {
                return null;
            }
        }
    }

    /**
     * Standard Packages catalog
     */
    public static class PackagesCatalog extends Catalog {
        private static final long serialVersionUID = 1L;

        public PackagesCatalog(String id) {
            super(id);
        }

        @Override
        public String getObjectName(DunesObject obj) throws RemoteException,
                DunesServerException {
            // Only the catalog and packages are named. Any other type throws.
            if (obj instanceof Catalog) {
                return this.getId();
            } else if (obj instanceof ch.dunes.model.pkg.Package) {
                return ((ch.dunes.model.pkg.Package) obj).getName();
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public Collection<DunesObject> getChildItems(DunesObject parent)
                throws RemoteException, DunesServerException {
            // The tree is flat: the catalog lists all packages, and every other parent has an
            // empty list.
            if (parent instanceof PackagesCatalog) {
                IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
                return factory.getAllPackages();
            } else {
                return new ArrayList<DunesObject>();
            }
        }

        @Override
        public DunesObject getRootItem() throws RemoteException,
                DunesServerException {
            return this;
        }

        @Override
        public DunesObject getParent(DunesObject obj) {
            // Every package's parent is the catalog, and other objects get null.
            if (obj instanceof ch.dunes.model.pkg.Package) {
                return this;
            } else {
                return null;
            }
        }
    }
}
