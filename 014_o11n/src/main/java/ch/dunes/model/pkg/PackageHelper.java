package ch.dunes.model.pkg;

import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.util.VersionUtil;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * Package checks: whether an object is part of a package, and how an imported version compares with the
 * one on the server.
 */
public final class PackageHelper {

    /** The imported version is older than the one on the server. */
    public static final int IMPORT_OLDER = -1;
    /** The imported version is the same as the one on the server. */
    public static final int IMPORT_SAME = 0;
    /** The imported version is newer, or the object is not on the server. */
    public static final int IMPORT_NEWER = 1;

    private PackageHelper() {
    }

    /**
     * True when some package of the server lists the object among its elements.
     */
    public static boolean checkForUsed(DunesObject object)
            throws RemoteException, DunesServerException, InterruptedException, IOException {
        IObjectFactory factory = object.getFactory();
        if (!(factory instanceof IVSOFactory)) {
            throw new DunesServerException("No factory to look up the packages using '" + object.getId() + "'");
        }
        URI uri = URIGenerator.toUri(object);
        for (Package pkg : ((IVSOFactory) factory).getAllPackages()) {
            // Checked between packages so a long scan can be stopped; Thread.interrupted() also
            // clears the interrupt flag.
            if (Thread.interrupted()) {
                throw new InterruptedException("Package usage check interrupted");
            }
            // A package needs a factory to read its elements; without one its element list would
            // stay empty.
            if (pkg.getFactory() == null) {
                try {
                    pkg.register((IVSOFactory) factory);
                } catch (AlreadyRegisteredException e) {
                    // registered meanwhile: its own factory is used
                }
            }
            for (PackageElement element : pkg.getPackageElements()) {
                // Matched by URI, so the object itself is never loaded.
                if (uri.equals(element.getUri())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the version of an object to import with the one on the server: {@link #IMPORT_OLDER},
     * {@link #IMPORT_SAME} or {@link #IMPORT_NEWER}.
     */
    public static int getImportStatus(IVSOFactoryClient factory, URI uri, String version)
            throws RemoteException, DunesServerException {
        Object existing = URIGenerator.fromUri(uri, factory, ConvertorContext.SERVER_CONTEXT);
        // Nothing on the server, or not a packageable object, counts as newer.
        if (!(existing instanceof IPackageable)) {
            return IMPORT_NEWER;
        }
        String existingVersion = ((IPackageable) existing).getVersion();
        // A missing version counts as "0" on either side, so two unversioned objects give
        // IMPORT_SAME; a positive result means the server is ahead.
        int cmp = VersionUtil.compareVersions(existingVersion != null ? existingVersion : "0",
                version != null ? version : "0");
        if (cmp > 0) {
            return IMPORT_OLDER;
        }
        return cmp == 0 ? IMPORT_SAME : IMPORT_NEWER;
    }
}
