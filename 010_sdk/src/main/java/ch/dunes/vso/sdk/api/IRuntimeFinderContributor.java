package ch.dunes.vso.sdk.api;

import java.util.Collection;

/**
 * Lets a plug-in declare finders at run time in addition to those of its descriptor.
 */
public interface IRuntimeFinderContributor {

    /**
     * Receives the run-time finder definitions of the plug-in as one collection.
     */
    public void setRuntimeFinders(Collection<SDKRuntimeFinderDefinition> finders);
}
