/*
 * Lists package files in the library and custom package folders, which are found from the
 * server.home.dir system property. It reads package archives, from uploaded bytes or a server
 * file, into PackageImport objects, imports them, and writes packages out as export bytes. Each
 * extracted import is put into a cache owned by this instance. importPackage fills the import's
 * content from that cache and cancelImportPackage clears it, so extraction must come first for the
 * same PackageImport. Every read or write builds a new PackageFileManager2 on the injected
 * keystore manager.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageFileManager2;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;
import ch.dunes.model.pkg.impexp.PackageInfo;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IPackageImportService;
import com.vmware.o11n.service.support.PackageImporterCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PackageImportServiceImpl implements IPackageImportService {
    private static final Logger log = LoggerFactory.getLogger(PackageImportServiceImpl.class);

    @Autowired
    private KeyStoreManager keyStoreManager;
    /**
     * Holds the content of extracted packages between extraction and import or cancel. It is
     * created once per instance under a random UUID name.
     */
    private PackageImporterCache cache;

    private PackageImportServiceImpl() {
        super();
        this.cache = new PackageImporterCache(UUID.randomUUID().toString());
    }

    /**
     * The match is case-sensitive on the ".package" suffix, so "a.package" is listed but
     * "a.PACKAGE" is not.
     */
    private class PackageSuffixFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".package");
        }
    }

    /**
     * A missing server.home.dir, a missing path or a non-directory reaches the caller as a
     * DunesServerException. Any other failure is logged and turned into a null return.
     */
    @Override
    @Transactional(readOnly = true)
    public PackageInfo[] getLibraryPackageInfos() throws DunesServerException {
        try {
            String libraryPackagesPath = null;
            try {
                libraryPackagesPath = getLibraryPackagesPath();
            } catch (IllegalStateException ex) {
                // getJbossHomeDir throws IllegalStateException when the system property is unset,
                // and that message is passed on to the caller.
                libraryPackagesPath = null;
                throw new DunesServerException(ex.getMessage());
            }
            if (libraryPackagesPath == null) {
                throw new DunesServerException("Library directory is not set");
            }
            File dir = new File(libraryPackagesPath);
            return getPackageInfosFromDir(dir);
        } catch (DunesServerException ex) {
            throw ex;
        } catch (Exception ex) {
            log.warn("Unable to get library package infos", ex);
        }
        return null;
    }

    /**
     * Follows the same error handling as getLibraryPackageInfos, but reads the "../packages"
     * folder instead.
     */
    @Override
    @Transactional(readOnly = true)
    public PackageInfo[] getCustomPackageInfos() throws DunesServerException {
        try {
            String customPackagesPath = null;
            try {
                customPackagesPath = getCustomPackagesPath();
            } catch (IllegalStateException ex) {
                customPackagesPath = null;
                throw new DunesServerException(ex.getMessage());
            }
            if (customPackagesPath == null) {
                throw new DunesServerException("Custom packages directory is not set");
            }
            File dir = new File(customPackagesPath);
            return getPackageInfosFromDir(dir);
        } catch (DunesServerException ex) {
            throw ex;
        } catch (Exception ex) {
            log.warn("Unable to get custom package infos", ex);
        }
        return null;
    }

    /**
     * A null array logs a warning and returns null instead of throwing. IOException messages are
     * passed through to the caller, while other failures get a generic message.
     */
    @Override
    @Transactional(readOnly = true)
    public PackageImport extractPackageImportFromFileData(byte[] datas) throws DunesServerException {
        if (datas != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(datas);
            try {
                PackageImport pkgImp = freshPackageFileManager().readAndCreatePackageImport(bais);
                // Caching before returning lets importPackage or cancelImportPackage find this
                // import's content later.
                this.cache.cache(pkgImp);
                return pkgImp;
            } catch (IOException ex) {
                log.warn("Unable to extract package from raw data (error while reading)", ex);
                throw new DunesServerException(ex.getMessage());
            } catch (Exception ex) {
                log.warn("Unable to extract package from raw data", ex);
                throw new DunesServerException("Unable to extract package from raw data");
            }
        } else {
            log.warn("Empty raw data, nothing to extract from !");
            return null;
        }
    }

    /**
     * A new manager per call means target certificates and export options set during one export
     * are never carried into another call.
     */
    private PackageFileManager2 freshPackageFileManager() {
        return new PackageFileManager2(this.keyStoreManager);
    }

    @Override
    @Transactional(readOnly = true)
    public PackageImport extractPackageImportFromServerFile(String filePath) throws DunesServerException {
        if (filePath != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
            } catch (FileNotFoundException ex) {
                fis = null;
                log.warn("Unable to extract package from file (file '" + filePath + "' not found)", ex);
                throw new DunesServerException("Unable to extract package from file (file '" + filePath + "' not found)");
            }
            if (fis != null) {
                try {
                    PackageImport pkgImp = freshPackageFileManager().readAndCreatePackageImport(fis);
                    this.cache.cache(pkgImp);
                    return pkgImp;
                } catch (IOException ex){
                    log.warn("Unable to extract package from file (error while reading file '" + filePath + "')", ex);
                    throw new DunesServerException("Unable to extract package from file (error while reading file '" + filePath + "')");
                } catch (Exception ex) {
                    log.warn("Unable to extract package from file '" + filePath + "'", ex);
                    throw new DunesServerException("Unable to extract package from file '" + filePath + "'");
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        log.warn("Unable to close file stream", e);
                    }
                }
            }
        } else {
            log.debug("Empty file name, nothing to extract from !");
        }
        return null;
    }

    @Override
    public ch.dunes.model.pkg.Package importPackage(PackageImport packageImport, IVSOFactory factory) throws DunesServerException {
        // Restores the content cached at extraction before the import runs. This needs the same
        // PackageImport that one of the extract methods returned.
        this.cache.fillContentFromCache(packageImport);
        try {
            return PackageImporterHelper.importPackageImport(factory, packageImport, this.keyStoreManager);
        } catch (RemoteException e) {
            throw new DunesServerException("Unable to import package", e);
        }
    }

    /**
     * Drops the cached content for this import so that it no longer stays in the cache.
     */
    @Override
    public void cancelImportPackage(PackageImport packageImport) throws DunesServerException {
        this.cache.clearCache(packageImport);
    }

    @Override
    @Transactional(readOnly = true)
    public byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] targetCertificates, PackageExportOption options, IVSOFactory factory) throws DunesServerException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean writePackageDone = false;
        PackageFileManager2 packageFileManager = freshPackageFileManager();
        try {
            packageFileManager.reset();
            if (targetCertificates != null) {
                for (X509Certificate certificate : targetCertificates) {
                    try {
                        log.debug("Adding target certificate : " + certificate);
                        packageFileManager.addTargetOwner(certificate);
                    } catch (Exception ex) {
                        log.warn("Wrong certificate", ex);
                        throw new DunesServerException(ex.getMessage());
                    }
                }
            }
            // Reloads the package by id through the factory, so the export writes the factory's
            // copy rather than the object the caller passed in.
            ch.dunes.model.pkg.Package localPackage = factory.getPackageForId(pkg.getId());
            // add exportOption
            packageFileManager.setPackageExportOption(options);
            packageFileManager.writePackage(baos, localPackage, factory);
            writePackageDone = true;
        } catch (DunesServerException ex) {
            writePackageDone = false;
            // clearing all certificates and session key
            packageFileManager.reset();
            throw ex;
        } catch (Exception ex) {
            writePackageDone = false;
            // clearing all certificates and session key
            packageFileManager.reset();
            log.warn("Unable to get export data from package (write error)", ex);
            throw new DunesServerException("Unable to get export data from package reason : " + ex.getMessage());
        }
        if (writePackageDone) {
            return baos.toByteArray();
        } else {
            return null;
        }
    }

    @Override
    @Transactional(readOnly = true)
    public byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] targetCertificates, String allowedOperation, IVSOFactory factory) throws DunesServerException {
        //call getExportDataForPackage with new PackageExportOption that contained allowedOperation
        PackageExportOption options = new PackageExportOption();
        options.setAllowedOperations(allowedOperation);
        return getExportDataForPackage(pkg,targetCertificates, options, factory);
    }

    /**
     * Files that throw IOException while reading their info are skipped with a warning, and null
     * infos are dropped. The result is an empty array, never null, when nothing is readable. Other
     * exceptions from reading reach the caller.
     */
    private PackageInfo[] getPackageInfosFromDir(File dir) throws DunesServerException {
        String[] files = getFilenamesFromDir(dir);
        Vector<PackageInfo> pInfos = new Vector<PackageInfo>();
        PackageInfo info;
        if (files != null) {
            for (int ii = 0; ii < files.length; ii++) {
                String absPath = FileHelper.appendToPath(dir.getPath(), files[ii]);
                try {
                    info = PackageFileManager2.getPacakgeInfo(absPath);
                    if (info != null) {
                        pInfos.add(info);
                    }
                } catch (IOException e) {
                    log.warn("Unable to read package (probably an old package from VS-0 2.x), reason: '" + e.getMessage() + "'");
                }
            }
        }

        PackageInfo[] retinfos = new PackageInfo[pInfos.size()];
        return pInfos.toArray(retinfos);
    }

    /**
     * Throws when dir is not a directory. Once that check passes, File.list returns null only on
     * an I/O error, and the caller then treats this as a folder with no files.
     */
    private String[] getFilenamesFromDir(File dir) throws DunesServerException {
        if (!dir.isDirectory()) {
            log.warn("'" + dir + "' is not a directory");
            throw new DunesServerException("'" + dir.getName() + "' is not a directory");
        }
        String[] filesList = dir.list(new PackageSuffixFilter());
        if (filesList == null) {
            log.debug("'" + dir.getName() + "' contains no package.");
        }
        return filesList;
    }

    /**
     * Throws IllegalStateException when server.home.dir is unset. The public listing methods turn
     * that into a DunesServerException.
     */
    private String getJbossHomeDir() {
        String jbossHomeDir = System.getProperty("server.home.dir");
        if (jbossHomeDir == null) {
            throw new IllegalStateException("Property 'server.home.dir' is not set");
        }
        return jbossHomeDir;
    }

    /**
     * Appends the relative segment "../library" to the home directory, so the path names the
     * library folder beside it rather than one inside it.
     */
    private String getLibraryPackagesPath() {
        return FileHelper.appendToPath(getJbossHomeDir(), "../library");
    }

    private String getCustomPackagesPath() {
        return FileHelper.appendToPath(getJbossHomeDir(), "../packages");
    }
}
