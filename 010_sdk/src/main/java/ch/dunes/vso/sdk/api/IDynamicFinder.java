package ch.dunes.vso.sdk.api;

import java.util.List;

/**
 * Implemented by plug-in adaptors whose types have sub-types only known at run time.
 */
public interface IDynamicFinder {

    /**
     * For a type known only at run time, these give its id accessor and its finder properties.
     */
    public String getIdAccessor(String type);

    public List<SDKFinderProperty> getProperties(String type);
}
