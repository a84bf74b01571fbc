package com.vmware.o11n.sdk.pckg;

import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.util.DunesServerException;

import java.util.List;

/**
 * Interface which represents methods for package manipulation
 */
public interface PackageService {

    /**
     * Get package object model
     *
     * @param packageName package name e.g. mylibrary
     * @return Package object
     * @throws DunesServerException
     */
    Package getPackageForName(String packageName) throws DunesServerException;

    /**
     * Delete package from VCO database
     *
     * @param pack package to be deleted
     * @throws DunesServerException
     */
    void deletePackage(Package pack) throws DunesServerException;

    /**
     * Remove package with its package elements, which are not used by another package
     *
     * @param pckg Package to be deleted
     * @param keepShared <code>true</code> will NOT remove shared elements
     * @throws DunesServerException 
     */
    void deletePackageWithContent(Package pckg, boolean keepShared) throws DunesServerException;

    /**
     * Find package import elements with older version
     *
     * @param packageImport package model
     * @return List of package elements with older version
     */
    List<PackageImportElement> findElementsWithOlderVersion(PackageImport packageImport);

}
