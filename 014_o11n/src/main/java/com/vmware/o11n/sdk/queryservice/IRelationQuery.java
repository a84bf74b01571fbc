package com.vmware.o11n.sdk.queryservice;

import java.net.URI;

/**
 * Immutable object used as parameters for query operations.
 */
public interface IRelationQuery extends IListQuery {
    
    /**
     * URI of the parent object.
     * 
     * @return uri of the parent element to which a result should be returned.
     */
    public URI getParentUri();
    
    /**
     * Relation from parent to child elements. E.g. 'children', 'dependencies',
     * 'snapshots'. Should not be unique, therefore a list of relations between
     * two fixed elements can have several items with the same relation name.
     * 
     * @return name of the relation to the parent element.
     */
    public String getRelationName();

}
