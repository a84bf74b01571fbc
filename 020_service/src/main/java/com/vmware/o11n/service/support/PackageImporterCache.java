package com.vmware.o11n.service.support;

import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache for all elements id from a PackageImport and their follow contents
 * 
 */
public class PackageImporterCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(PackageImporterCache.class);
    /**
     * Maps generated element ids to the content taken from each element when it was cached.
     */
    private HashMap<String, IDunesObjectContent> packageImportElementsMap;
    private String baseId;
    /**
     * The counter only grows and is never reset, so ids stay unique within one cache instance.
     * Access is not synchronized.
     */
    private long increment = 0;

    /**
     * Constructor.
     * 
     * @param aBaseId
     *            The base of the id for package import elements
     */
    public PackageImporterCache(String aBaseId) {
        this.packageImportElementsMap = new HashMap<String, IDunesObjectContent>();
        this.baseId = aBaseId;
    }

    /**
     * Cache all the content elements from a PackageImport.
     * 
     * @param pkgImp
     *            PackageImport to cache
     */
    public void cache(PackageImport pkgImp) {
        if (pkgImp != null) {
            Vector<PackageImportElement> elts = pkgImp.getElements();
            if ((elts != null) && (elts.size() > 0)) {
                for (PackageImportElement elt : elts) {
                    // Overwrites the element's existing id so that it matches the cache key; later
                    // lookups need this exact id.
                    elt.setId(nextId());
                    // Content is stored even when it is null; the fill step then treats a null
                    // entry as missing.
                    this.packageImportElementsMap.put(elt.getId(), elt.getToImportContent());
                }
            }
        }
    }

    /**
     * Clear cache for all the elements from a PackageImport.
     * 
     * @param pkgImp
     *            The PackageImport to clear
     */
    public void clearCache(PackageImport pkgImp) {
        if (pkgImp != null) {
            Vector<PackageImportElement> elts = pkgImp.getElements();
            if ((elts != null) && (elts.size() > 0)) {
                for (PackageImportElement elt : elts) {
                    // Uses the ids assigned by cache(), so it should be called on the same element
                    // objects, or copies that keep their ids.
                    this.packageImportElementsMap.remove(elt.getId());
                }
            }
        }
    }

    /**
     * Fill the content of each PackageImportElement from the cache.
     * 
     * @param pkgImp
     *            The PackageImport to fill
     */
    public void fillContentFromCache(PackageImport pkgImp) {
        if (pkgImp != null) {
            Vector<PackageImportElement> elts = pkgImp.getElements();
            if ((elts != null) && (elts.size() > 0)) {
                for (PackageImportElement elt : elts) {
                    if (elt.getId() != null) {
                        IDunesObjectContent content = this.packageImportElementsMap.get(elt.getId());
                        if (content != null) {
                            // Elements that are missing from the cache keep their current content
                            // and only produce a warning.
                            elt.setToImportContent(content);
                        } else {
                            log.warn("PackageImportElement '" + elt.getId() + "' not found in cache.");
                        }
                    } else {
                        log.warn("PackageImportElement without an id, can't be in cache.");
                    }
                }
            }
        }
    }

    /**
     * Generate an id for a PackageImportElement.
     * 
     * @return The id for a PackageImportElement
     */
    public String nextId() {
        // Appends the counter to the base id, for example base "imp-" gives "imp-0", "imp-1" and
        // so on. Any separator has to be part of the base.
        return baseId + increment++;
    }

}
