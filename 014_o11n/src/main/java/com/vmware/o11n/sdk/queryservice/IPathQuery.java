package com.vmware.o11n.sdk.queryservice;

/**
 * Immutable object used as parameters for query operations.
 */
public interface IPathQuery extends IListQuery {
    
    /**
     * Path of the element, optional. Each '/' denotes an additional level in the hierarchy, therefore
     * the resource id should escape the '/' character.
     * 
     * @return path of the element.
     */
    public String[] getPathSegments();
}
