package com.vmware.vco.welcome.servlet.resources;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * Dummy implementation that returns always empty list of resources and does not have any data.
 */
public class ResourceProviderDummyImpl implements ResourceProvider {

    /**
     * Every path, including null or blank, yields an empty immutable list.
     */
    @Override
    public Collection<String> getResources(String path) throws IOException {
        return Collections.emptyList();
    }

    /**
     * This provider has no resources, so every request ends in notFound.
     */
    @Override
    public void processResource(String resourcePath, ResourceProcessor resourceProcessor) throws IOException {
        // no resources exist in this dummy implementation
        resourceProcessor.notFound();
    }

    @Override
    public long getLastModified() {
        // A negative value marks the absence of any backing data to date.
        return -1;
    }
}
