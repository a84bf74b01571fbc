/*
 * Deletes packages, with or without their contents, and finds imported elements whose server copy
 * has a newer version, all through the factory client from BaseService. deletePackageWithContent
 * optionally collects the IDs of elements held by other packages, deletes each element of the
 * package that is editable and not shared, and deletes the package last. Whenever the server
 * deletes something, the matching entry in the local server-object collections is also removed so
 * the cache stays in step. findElementsWithOlderVersion first resolves each import element's
 * server counterpart, then compares versions.
 */
package com.vmware.o11n.sdk.pckg;

import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.OperationsUtilities;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsException;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.URI;
import ch.dunes.util.VersionUtil;

import com.vmware.o11n.sdk.service.BaseService;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Implementations for package manipulation
 */
@Component
public class PackageServiceImpl extends BaseService implements PackageService {
    private static final Logger LOG = LoggerFactory.getLogger(PackageServiceImpl.class);

    /**
     * A RemoteException is rethrown as an unchecked RuntimeException. A DunesServerException is
     * logged at error level with only its message and at debug level with its stack trace, then
     * rethrown unchanged.
     */
    @Override
    public Package getPackageForName(String packageName) throws DunesServerException {
        Package pkg = null;

        try {
            pkg = getFactoryClient().getPackageForName(packageName);
        } catch (RemoteException e) {
            final String message = "Unable to retrieve package with name: " + packageName;
            LOG.error(message, e);
            throw new RuntimeException(message, e);
        } catch (DunesServerException e) {
            final String message = "Unable to retrieve package with name: " + packageName + ": " + e.getMessage();
            LOG.error(message);
            LOG.debug(message, e);

            throw e;
        }

        return pkg;
    }

    @Override
    public void deletePackage(Package pack) throws DunesServerException {
        if (pack == null) {
            throw new IllegalArgumentException("Package cannot be null.");
        }
        try {
            getFactoryClient().deletePackage(pack);
            // Removing the package from the server object's cached collection keeps that list in
            // step with the deletion just made on the server.
            getFactoryClient().getServerObject().getAllPackages().remove(pack);
        } catch (RemoteException e) {
            final String message = "Unable to delete package with name: " + pack.getName();
            LOG.error(message, e);
            throw new RuntimeException(message, e);
        } catch (DunesServerException e) {
            final String message = "Unable to delete package with name: " + pack.getName() + ": " + e.getMessage();
            LOG.error(message);
            LOG.debug(message, e);
            throw e;
        }
    }

    /**
     * Elements are deleted one by one before the package itself, so an exception partway through
     * leaves the earlier elements deleted and the package still in place. An AccessRightsException
     * is rethrown as NotAuthorizedException.
     */
    @Override
    public void deletePackageWithContent(Package pckg, boolean keepShared) throws DunesServerException {

        if (pckg == null) {
            throw new IllegalArgumentException("Package cannot be null.");
        }
        IVSOFactoryClient factory = getFactoryClient();
        try {
            // With keepShared false this set stays empty, so every element that passes the
            // editability check is deleted.
            Set<String> sharedElIds = new HashSet<>();

            if (keepShared) {
                sharedElIds = getSharedPackageElements(pckg, factory);
            }

            Collection<PackageElement> elements = pckg.getPackageElements();
            for (PackageElement el : elements) {
                if (canBeDeleted(el, sharedElIds)) {
                    Object o = deletePackageObject(el.getObject(), factory);
                    // deletePackageObject returns null for object types it does not handle, so
                    // only objects it actually deleted are reported through objectDeleted.
                    if (o != null) {
                        factory.getServerObject().objectDeleted(o);
                    }
                }
            }
            // The package is deleted only after its elements, and then dropped from the cached
            // package list, as in deletePackage.
            factory.deletePackage(pckg);
            factory.getServerObject().getAllPackages().remove(pckg);

        } catch (RemoteException e) {
            final String message = "Unable to delete package with name: " + pckg.getName();
            LOG.error(message, e);
            throw new RuntimeException(message, e);
        } catch (DunesServerException e) {
            final String message = "Unable to delete package with name: " + pckg.getName() + ": " + e.getMessage();
            LOG.error(message);
            LOG.debug(message, e);
            throw e;
        } catch (AccessRightsException e) {
            final String message = "Unable to delete package with name: " + pckg.getName() + ": " + e.getMessage();
            LOG.error(message);
            LOG.debug(message, e);
            throw new NotAuthorizedException(e);
        }
    }

    /**
     * Rejects an element with no object, or one whose operations check says it is not editable.
     * Otherwise the element is allowed unless its unique ID appears in the shared set.
     */
    private boolean canBeDeleted(PackageElement el, Set<String> sharedElIds) {
        IPackageable packagable = el.getObject();
        if (packagable == null) {
            return false;
        }
        if (packagable instanceof IOperationsVerifier) {
            boolean isEditable = OperationsUtilities.isEditable((IOperationsVerifier) packagable);
            if (!isEditable) {
                return false;
            }
        }

        String uniqueId = getUniqueElementId(el);

        return !sharedElIds.contains(uniqueId);
    }

    /**
     * ScriptModule and Action elements are keyed by the object's packageable ID, and all other
     * elements by the ID in their URI. For a ScriptModule or Action element with no object, the
     * result is null.
     */
    private String getUniqueElementId(PackageElement el) {
        URI uri = el.getUri();
        if (uri.getServiceName().equals("ScriptModule") || uri.getServiceName().equals("Action")) {
            IPackageable packagable = el.getObject();
            if (packagable != null) {
                return packagable.getPackageableId();
            }
            return null;
        } else {
            return uri.getId();
        }
    }

    /**
     * Builds the unique IDs of every element in every other package. Packages with a null ID, and
     * the package with the same ID as pckg, are skipped. On any failure the error is logged and
     * null is returned instead of a set.
     */
    private Set<String> getSharedPackageElements(Package pckg, IVSOFactoryClient factory) {
        Set<String> res = new HashSet<>();
        if (pckg == null) {
            throw new RuntimeException("Package argument cannot be null.");
        }
        try {
            Collection<Package> packages = factory.getAllPackages();
            for (Package pak : packages) {
                // Packages are compared by ID, not by object identity, so a separately loaded copy
                // of pckg is still left out.
                if (pak.getId() != null && !pak.getId().equals(pckg.getId())) {
                    for (PackageElement pakElement : pak.getPackageElements()) {
                        String uniqueId = getUniqueElementId(pakElement);
                        res.add(uniqueId);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Unable to generare shared elements list.", e);
            return null;
        }
        return res;
    }

    /**
     * The edit-rights check runs before any server call, so an object the user cannot edit is
     * never deleted. Workflows, policy templates and script modules are also removed from their
     * category's cached collection. Web views, configuration elements and resource elements are
     * only deleted on the server.
     */
    private static Object deletePackageObject(Object obj, IVSOFactoryClient factory) throws RemoteException, DunesServerException, AccessRightsException {
        if ((obj instanceof IAccessRightsOwner) && (!AccessRightsHelper.canEdit((IAccessRightsOwner) obj))) {
            throw new AccessRightsException("Object cannot be deleted, no 'edit' access rights");
        }
        if (obj instanceof Workflow) {
            Workflow w = (Workflow) obj;
            factory.deleteWorkflow(w);
            w.getWorkflowCategory().getWorkflows().remove(w);
            return w;
        } else if (obj instanceof PolicyTemplate) {
            PolicyTemplate pt = (PolicyTemplate) obj;
            factory.deletePolicyTempate(pt);
            pt.getPolicyTemplateCategory().getPolicyTemplates().remove(pt);
            return pt;
        } else if (obj instanceof ScriptModule) {
            ScriptModule sm = (ScriptModule) obj;
            factory.deleteScriptModule(sm);
            sm.getScriptModuleCategory().getScriptModules().remove(sm);
            return sm;
        } else if (obj instanceof WebView) {
            WebView wv = (WebView) obj;
            factory.deleteWebView(wv);
            return wv;
        } else if (obj instanceof ConfigurationElement) {
            ConfigurationElement ce = (ConfigurationElement) obj;
            factory.deleteConfigurationElement(ce);
            return ce;
        } else if (obj instanceof ResourceElement) {
            ResourceElement ce = (ResourceElement) obj;
            factory.deleteResourceElement(ce);
            return ce;
        }
        // Any other type is left untouched, and the null result tells the caller not to report it.
        return null;
    }

    /**
     * Returns the import elements whose existing server object compares greater than the object
     * being imported. Elements with no server counterpart are skipped. Any exception for one
     * element is logged, and the loop continues with the next one.
     */
    @Override
    public List<PackageImportElement> findElementsWithOlderVersion(PackageImport packageImport) {
        List<PackageImportElement> result = new LinkedList<>();

        Vector<PackageImportElement> elements = packageImport.getElements();
        for (PackageImportElement element : elements) {
            try {
                // Fills in the element's factory object when it is not yet set. It stays null when
                // no server copy can be found.
                fetchServerObject(element, getFactoryClient());

                DunesObject newObject = element.getToImportObject();
                DunesObject currentObject = element.getFactoryObject();

                if (currentObject != null) {
                    // The server object goes first, so a positive result means the server copy
                    // compares ahead of the imported one.
                    int cmp = compareVersion((IPackageable) currentObject, (IPackageable) newObject);

                    if (cmp > 0) {
                        result.add(element);
                    }
                }
            } catch (Exception ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }

        return result;
    }

    /**
     * Does nothing if a factory object is already set. Otherwise it looks up the server copy and
     * stores it, or stores null if any exception occurs.
     */
    private static void fetchServerObject(PackageImportElement importingElement, IVSOFactory factory) {
        if (importingElement.getFactoryObject() == null) {
            DunesObject databaseObject = null;

            try {
                DunesObject fObject = importingElement.getToImportObject();
                if (fObject instanceof ScriptModule) {
                    // Script modules are looked up by the name of the first import category plus
                    // the module's own name. All other objects are resolved by turning them into a
                    // URI and back in the server context.
                    String module = importingElement.getToImportCategories()[0].getName();
                    String actionName = ((ScriptModule) fObject).getName();

                    databaseObject = factory.getScriptModule(module, actionName);
                } else {
                    URI uri = URIGenerator.toUri(fObject);
                    databaseObject = (DunesObject) URIGenerator.fromUri(uri, factory, ConvertorContext.SERVER_CONTEXT);
                }
            } catch (UnsupportedEncodingException e) {
                LOG.error(e.getMessage(), e);
            } catch (RemoteException e) {
                LOG.error(e.getMessage(), e);
            } catch (DunesServerException e) {
                LOG.error(e.getMessage(), e);
            } catch (Exception ex) {
                LOG.error(ex.getMessage(), ex);
            }

            importingElement.setFactoryObject(databaseObject);
        }
    }

    /**
     * A null element is given the version "0", so comparing a present server object with a missing
     * import object compares its version against "0".
     */
    private int compareVersion(IPackageable oldElement, IPackageable newElement) {
        String oldVersion = (oldElement != null) ? oldElement.getVersion() : "0";
        String newVersion = (newElement != null) ? newElement.getVersion() : "0";

        return VersionUtil.compareVersions(oldVersion, newVersion);
    }
}
