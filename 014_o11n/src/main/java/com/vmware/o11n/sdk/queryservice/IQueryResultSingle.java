package com.vmware.o11n.sdk.queryservice;

/**
 * Represents the result of an {@code IUriQuery} request with an individual element.
 */
public interface IQueryResultSingle extends IQueryResult {

    /**
     * Type instance matching the single URI requested.
     * 
     * @return individual type instance. Null if no instance is matching the
     *        requested criteria.
     */
    public IQueryResultElement getElement();
}
