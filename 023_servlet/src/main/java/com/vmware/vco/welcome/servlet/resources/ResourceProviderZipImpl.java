/*
 * Serves resources from a zip archive on disk, opening the archive again for each listing or
 * lookup and closing it in a finally block. The constructor checks that the file exists, is a
 * readable regular file and opens as a zip. Listing returns the sorted names of file entries whose
 * slash-prefixed name starts with the given prefix. Lookup strips leading slashes, then either
 * passes the entry's name, size and stream to the processor or calls notFound.
 */
package com.vmware.vco.welcome.servlet.resources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Resource provider that holds resources in specific zip file
 */
public class ResourceProviderZipImpl implements ResourceProvider {

    private final File zip;

    public ResourceProviderZipImpl(File zip) {
        // validate that zip is correct
        validateZipFile(zip);
        this.zip = zip;
    }

    /**
     * Validate that supplied zip file is valid and readable file.
     *
     * @param zip is the file for validation
     */
    private void validateZipFile(File zip) {
        Validate.notNull(zip, "Zip file is required!");
        Validate.isTrue(zip.exists(), "File " + zip.getAbsolutePath() + " does not exists!");
        Validate.isTrue(zip.isFile(), "File " + zip.getAbsolutePath() + " must be valid file!");
        Validate.isTrue(zip.canRead(), "File " + zip.getAbsolutePath() + " is not readable!");

        try {
            // Opening and closing the archive once proves it parses as a zip; the IOException is
            // rethrown as IllegalArgumentException, the same type the Validate checks throw.
            new ZipFile(zip, ZipFile.OPEN_READ).close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Error reading zip file: " + zip.getAbsolutePath(), e);
        }
    }

    @Override
    public Collection<String> getResources(String pathPrefix) throws IOException {
        // A null or blank prefix becomes "/", which every compared name starts with. A non-blank
        // prefix must itself begin with "/": "/img/" keeps "img/a.png", but "img/" matches
        // nothing.
        pathPrefix = StringUtils.trimToNull(pathPrefix);
        if(pathPrefix == null) {
            pathPrefix = "/"; // include all resources
        }
        List<String> resources = new ArrayList<>();
        ZipFile zipFile = new ZipFile(this.zip, ZipFile.OPEN_READ);
        try {
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    // add / prefix so that entry names (e.g. index.html) are compared as absolute paths
                    if (("/" + name).startsWith(pathPrefix)) {
                        resources.add(name);
                    }
                }
            }
        } finally {
            zipFile.close();
        }

        // Sorting gives alphabetical order whatever order the entries have in the archive.
        Collections.sort(resources);

        return resources;
    }

    @Override
    public void processResource(String resourcePath, ResourceProcessor resourceProcessor) throws IOException {
        ZipFile zipFile = new ZipFile(this.zip, ZipFile.OPEN_READ);
        try {
            // Entry names carry no leading slash, so "//index.html" is reduced to "index.html"
            // before getEntry.
            while(resourcePath.startsWith("/")) {
                resourcePath = resourcePath.substring(1);
            }
            ZipEntry entry = zipFile.getEntry(resourcePath);
            if(entry != null) {
                // The stream belongs to zipFile, which the finally block closes once process
                // returns, so the processor must read it within process.
                resourceProcessor.process(entry.getName(), entry.getSize(), zipFile.getInputStream(entry));
            } else {
                resourceProcessor.notFound();
            }
        } finally {
            zipFile.close();
        }
    }

    @Override
    public long getLastModified() {
        // Per java.io.File, this is 0 if the file is gone or cannot be read.
        return this.zip.lastModified();
    }
}
