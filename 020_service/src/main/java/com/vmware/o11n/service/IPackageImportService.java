package com.vmware.o11n.service;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageInfo;
import ch.dunes.util.DunesServerException;
import java.security.cert.X509Certificate;

/**
 * Management service of the stored inventory objects (see PackageImportServiceImpl).
 */
public interface IPackageImportService {

    PackageInfo[] getLibraryPackageInfos() throws DunesServerException;

    PackageInfo[] getCustomPackageInfos() throws DunesServerException;

    /**
     * Reads a package from uploaded bytes. The next method reads a file path on the server.
     */
    PackageImport extractPackageImportFromFileData(byte[] datas) throws DunesServerException;

    PackageImport extractPackageImportFromServerFile(String filePath) throws DunesServerException;

    ch.dunes.model.pkg.Package importPackage(PackageImport packageImport, IVSOFactory factory) throws DunesServerException;

    /**
     * Takes the PackageImport returned by one of the extract methods.
     */
    void cancelImportPackage(PackageImport packageImport) throws DunesServerException;

    /**
     * Takes export options; the next overload takes an allowed operation as text instead.
     */
    byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] targetCertificates, PackageExportOption options, IVSOFactory factory) throws DunesServerException;

    byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] targetCertificates, String allowedOperation, IVSOFactory factory) throws DunesServerException;
}
