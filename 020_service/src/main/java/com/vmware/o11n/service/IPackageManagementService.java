package com.vmware.o11n.service;

import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageContent;
import ch.dunes.util.DunesServerException;
import java.util.Collection;

/**
 * Management service of the stored inventory objects (see PackageManagementServiceImpl).
 */
public interface IPackageManagementService {

    Package getPackageForId(String id) throws DunesServerException;

    Package insertPackage(Package pkg) throws DunesServerException;

    Package insertNewPackage(Package pkg, PackageContent pkgContent) throws DunesServerException;

    /**
     * Updates the package alone. updatePackageWithContent also writes the content.
     */
    void updatePackageOnly(Package pkg) throws DunesServerException;

    void deletePackage(Package pkg) throws DunesServerException;

    Collection<Package> getAllPackages() throws DunesServerException;

    /**
     * One object id can give several packages, so a collection comes back.
     */
    Collection<Package> getPackagesForObjectId(String objectId) throws DunesServerException;

    /**
     * Looks up by name rather than id.
     */
    Package getPackageForName(String name) throws DunesServerException;

    PackageContent getPackageContent(Package pkg) throws DunesServerException;

    void updatePackageWithContent(Package pkg, PackageContent pkgContent) throws DunesServerException;
}
