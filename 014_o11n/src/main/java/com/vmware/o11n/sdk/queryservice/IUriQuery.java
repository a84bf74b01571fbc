package com.vmware.o11n.sdk.queryservice;

import java.net.URI;

/**
 * Immutable object used as parameters for query operations.
 */
public interface IUriQuery extends ISimpleQuery {

    /**
     * Immutable URI.
     *
     * @return Unique identifier of the element.
     */
    public URI getUri();
}
