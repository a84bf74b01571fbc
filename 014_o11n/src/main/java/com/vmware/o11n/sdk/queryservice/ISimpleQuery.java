package com.vmware.o11n.sdk.queryservice;

import java.util.List;

/**
 * Immutable object used as parameters for query operations.
 */
public interface ISimpleQuery extends IQuery {

    /**
     * List of {@code IAttribute} keys of the namespace that should be
     * returned. Keys need to belong to the same namespace and shall not contain
     * any duplicates.
     *
     * @return list of strings with the keys of the attributes that should be
     *         part of the query result. If empty list with all items then all items
     *         of the object are returned. If null then only the default items are returned.
     */
    public List<String> getKeys();

}
