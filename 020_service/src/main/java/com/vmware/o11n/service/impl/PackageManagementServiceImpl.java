/*
 * Stores packages and their XML content as two linked entities through Spring Data repositories,
 * converting between the ch.dunes model objects and the VmoPackage/VmoPackagecontent entities with
 * fromModel and toModel. Both insert methods save the package first so that its id can be written
 * onto a new content row, and deletion removes the content and its signature before the package.
 * Write operations send a JMS notification after their repository calls. Most methods catch
 * exceptions, log a warning and return null, an empty list or nothing instead of rethrowing. Id
 * lookups go through private helpers that turn a null id or a repository failure into null.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageContent;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IPackageManagementService;
import com.vmware.o11n.service.domain.VmoPackage;
import com.vmware.o11n.service.domain.VmoPackagecontent;
import com.vmware.o11n.service.repository.PackageContentRepository;
import com.vmware.o11n.service.repository.PackageRepository;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PackageManagementServiceImpl extends AbstractManagementService implements IPackageManagementService {

    @Autowired
    private PackageRepository repository;
    
    /**
     * Content rows point to their package through a package id, and findByPackageId returns a
     * single row, so one content row per package is expected.
     */
    @Autowired
    private PackageContentRepository contentRepository;

    @Override
    @Transactional(readOnly = true)
    public Package getPackageForId(String id) throws DunesServerException {
        Package retPackage = null;
        VmoPackage entity = findPackageForId(id);
        if (entity != null) {
            retPackage = entity.toModel();
        }
        return retPackage;
    }

    @Override
    public Package insertPackage(Package pkg) throws DunesServerException {
        Package retPackage = null;
        if (pkg != null) {
            try {
                VmoPackage entity = new VmoPackage();
                entity.fromModel(pkg);

                // The returned entity is kept because its id is what links the content row below
                // to this package.
                entity = repository.save(entity);

                // The content row is created with no XML, which is why getPackagesForObjectId has
                // to skip content whose XML is null.
                VmoPackagecontent newContent = new VmoPackagecontent();
                newContent.setPackageId(entity.getId());

                contentRepository.save(newContent);

                // Unlike insertNewPackage, this reports the root parent as updated rather than
                // sending an insert event for the package.
                jmsHelper.notifyDunesParentObjectUpdated("_ROOT", false);
                retPackage = entity.toModel();

            } catch (Exception ex) {
                // Any failure, including one from the notification, gives the caller null.
                retPackage = null;
                log.warn("Unable to insert a Package", ex);
            }
        }
        return retPackage;

    }

    @Override
    public Package insertNewPackage(Package pkg, PackageContent pkgContent) throws DunesServerException {
        Package retPackage = null;
        if (pkg != null && pkgContent != null) {
            try {
                VmoPackage entity = new VmoPackage();
                entity.fromModel(pkg);
                entity = repository.save(entity);

                VmoPackagecontent newContent = new VmoPackagecontent();
                newContent.setPackageId(entity.getId());
                newContent.setXmlContent(pkgContent.getXmlContent());
                contentRepository.save(newContent);

                retPackage = entity.toModel();

                // The notification is sent after toModel so that the inserted package model, now
                // carrying its id, is passed on.
                jmsHelper.notifyDunesObjectInsertedInRoot(retPackage, false);
            } catch (Exception ex) {
                retPackage = null;
                log.warn("Unable to insert a  new Package", ex);
            }
        }
        return retPackage;
    }

    @Override
    public void updatePackageOnly(Package pkg) throws DunesServerException {
        if (pkg != null) {
            try {
                // An unknown or null id skips both the save and the notification without logging
                // anything.
                VmoPackage entity = findPackageForId(pkg.getId());
                if (entity != null) {
                    entity.fromModel(pkg);
                    repository.save(entity);

                    jmsHelper.notifyDunesObjectUpdated(pkg, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to update a Package", ex);
            }
        }
    }

    @Override
    public void deletePackage(Package pkg) throws DunesServerException {
        if (pkg != null) {
            try {
                VmoPackage entity = findPackageForId(pkg.getId());
                if (entity != null) {
                    // Removes the content row and its signature before the package row.
                    deleteWithContent(entity);

                    jmsHelper.notifyDunesObjectDeleted(pkg, false);
                }
            } catch (Exception ex) {
                log.warn("Unable to delete Package ('" + pkg.getId() + "')", ex);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Package> getAllPackages() throws DunesServerException {
        Collection<Package> retCol = null;
        try {
            // Sorted by name in the query. On failure an empty list is returned rather than null.
            Iterable<VmoPackage> entitiesCol = repository.findAll(new Sort("name"));
            retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);

        } catch (Exception ex) {
            retCol = new ArrayList<Package>();
            log.warn("Unable to find all packages", ex);
        }
        return retCol;
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Package> getPackagesForObjectId(String objectId) throws DunesServerException {
        List<Package> retCol = new ArrayList<Package>();
        try {
            // Every content row is loaded and its XML is searched as plain text. A hit is a
            // substring match, so the id "ab" also matches XML containing "xab1". A null objectId
            // makes indexOf throw on the first non-null XML, and the catch then returns an empty
            // list.
            Iterable<VmoPackagecontent> packageContents = contentRepository.findAll();
            if (packageContents != null) {
                for (VmoPackagecontent element : packageContents) {
                    String currXmlContent = element.getXmlContent();
                    // packages created without content have no XML yet
                    if (currXmlContent != null && currXmlContent.indexOf(objectId) != -1) {
                        // Each matching content row adds its package once, looked up by the
                        // package id stored on that row.
                        retCol.add(this.getPackageForId(element.getPackageId()));
                    }
                }
            }

        } catch (Exception ex) {
            retCol = new ArrayList<Package>();
            log.warn("Unable to find all packages for an object id", ex);
        }
        // Sorting happens after the try, so it runs on the empty list from the catch as well.
        Collections.sort(retCol, new Comparator<Package>() {
            @Override
            public int compare(Package o1, Package o2) {
                return o1.getName().compareTo(o2.getName());
            }

        });
        return retCol;
    }

    @Override
    @Transactional(readOnly = true)
    public Package getPackageForName(String name) throws DunesServerException {
        Package retPkg = null;
        try {
            // Several packages may share a name. Only the first element the repository returns is
            // converted.
            List<VmoPackage> col = repository.findByName(name);
            if (col != null && !col.isEmpty()) {
                retPkg = col.iterator().next().toModel();
            }
        } catch (Exception ex) {
            retPkg = null;
            log.warn("Unable to find package for a name", ex);
        }
        return retPkg;
    }

    @Override
    @Transactional(readOnly = true)
    public PackageContent getPackageContent(Package pkg) throws DunesServerException {
        PackageContent retContent = null;
        if (pkg != null) {
            try {
                VmoPackagecontent content = null;
                // The inner try gives a failed lookup its own log message and leaves content null,
                // so the method returns null without reaching the outer catch.
                try {
                    content = contentRepository.findByPackageId(pkg.getId());
                } catch (Exception ex) {
                    log.warn("Can't find package content for packageId '" + pkg.getId() + "'", ex);
                }
                if (content != null) {
                    retContent = content.toModel();
                }
            } catch (Exception ex) {
                retContent = null;
                log.warn("Unable to get web view content for packageId '" + pkg.getId() + "'", ex);
            }
        }
        return retContent;
    }

    @Override
    public void updatePackageWithContent(Package pkg, PackageContent pkgContent) throws DunesServerException {
        // Only pkgContent is checked for null. A null pkg throws on getId, and that failure is
        // logged and swallowed by the catch below.
        if (pkgContent != null) {
            try {
                VmoPackage entity = findPackageForId(pkg.getId());
                if (entity != null) {
                    entity.fromModel(pkg);
                    repository.save(entity);
                }

                // The content is found by the content's own id, not by the package id. If no row
                // is found, the save is skipped, but the notification below is still sent.
                VmoPackagecontent contentEntity = findPackageContentForId(pkgContent.getId());
                if (contentEntity != null) {
                    contentEntity.fromModel(pkgContent);
                    contentRepository.save(contentEntity);
                }

                jmsHelper.notifyDunesObjectUpdated(pkg, false);
            } catch (Exception ex) {
                log.warn("Unable to update package content for id '" + pkgContent.getId() + "'", ex);
            }
        }
    }

    /**
     * The signature is removed by content id, and this happens before the content row itself is
     * deleted.
     */
    private void deleteWithContent(VmoPackage entity) throws DunesServerException {
        VmoPackagecontent content = contentRepository.findByPackageId(entity.getId());
        if (content != null) {
            deleteContentSignature(content.getId());
            contentRepository.delete(content);
        }
        repository.delete(entity);
    }

    /**
     * A null id returns null without calling the repository. Any repository exception is also
     * reduced to null.
     */
    private VmoPackage findPackageForId(String anId) {
        VmoPackage entity = null;
        if (anId != null) {
            try {
                entity = repository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }

    private VmoPackagecontent findPackageContentForId(String anId) {
        VmoPackagecontent entity = null;
        if (anId != null) {
            try {
                entity = contentRepository.findOne(anId);
            } catch (Exception ex) {
                entity = null;
            }
        }
        return entity;
    }
}
