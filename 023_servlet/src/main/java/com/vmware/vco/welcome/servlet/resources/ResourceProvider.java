package com.vmware.vco.welcome.servlet.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Abstraction of utility for listing resources under specific folder and getting resource data.
 */
public interface ResourceProvider {

    /**
     * Resource processor is later used to process the particular file under the {@link ResourceProvider}
     */
    public interface ResourceProcessor {

        /**
         * Called with the entry name, its declared size and an open stream. The zip provider
         * closes the archive right after this returns, so the stream must be fully consumed here.
         */
        void process(String name, long size, InputStream inputStream) throws IOException;

        /**
         * Called instead of process when no resource exists at the requested path, so each call to
         * processResource reaches exactly one of the two methods.
         */
        void notFound() throws IOException;
    }

    /**
     * Return all resource paths that exist under specific folder. Folder is specified with relative path to the
     * base folder that is stored internally in specific ResourceProvider (i.e. base folder for zip resource provider
     * is some zip file under specific path on file system and in same time on base folder for temp folder resource
     * provider is some folder under specific path on file system).
     *
     * @param path is the path under which to list specific resources
     * @return list of resource paths that exist under specific folder
     * @throws IOException
     */
    Collection<String> getResources(String path) throws IOException;

    /**
     * Process single resource located in specific path under internal base resource folder.
     *
     * @param resourcePath is the path of resource under specific {@link ResourceProvider} that must be processed
     * @param resourceProcessor is the processor that processed the resource
     * @throws IOException
     */
    void processResource(String resourcePath, ResourceProcessor resourceProcessor) throws IOException;

    /**
     * This method returns the latest modified time stamp of specific {@link ResourceProvider}
     *
     * @return latest time stamp of specific {@link ResourceProvider}
     */
    long getLastModified();
}
