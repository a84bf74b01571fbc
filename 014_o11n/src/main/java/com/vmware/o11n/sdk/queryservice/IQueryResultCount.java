package com.vmware.o11n.sdk.queryservice;

/**
 * Value Object representing the result of counting the total matching
 * elements on an {@code IListQuery}.
 * 
 */
public interface IQueryResultCount extends IQueryResult {
    /**
     * Number of total matching elements on the performed {@code IListQuery}.
     * 
     * @return total number of matching elements.
     */
    public int getTotalCount();
}
