/*
 * Declares the inventory operations. They fetch icons for modules and types, list a namespace's
 * types with their relations and finder attributes, and browse by path segments with paging,
 * conditions and sort orders. Other methods run queries, clear a cache and fetch registered
 * namespaces. Query results can be turned into InventoryItem trees.
 */
package com.vmware.o11n.sdk.inventory;

import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.SDKTypeRelation;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.queryservice.IQuery;
import com.vmware.o11n.sdk.queryservice.IQueryCondition;
import com.vmware.o11n.sdk.queryservice.IQueryResult;
import com.vmware.o11n.sdk.queryservice.IQueryResultList;
import com.vmware.o11n.sdk.queryservice.IQueryResultSingle;
import com.vmware.o11n.sdk.queryservice.IQuerySortOrder;
import com.vmware.o11n.sdk.queryservice.NoSuchAdaptorException;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.QueryIconException;
import com.vmware.o11n.sdk.queryservice.QueryResultException;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public interface InventoryService {

    byte[] getIconForModule(String module) throws QueryResultException, ResourceNotFoundException;

    byte[] getIconForType(String string, List<Locale> locales) throws NoSuchAdaptorException, QueryIconException;

    Collection<String> getAvailableTypes(String namespace) throws QueryException, NoSuchAdaptorException;

    boolean typeExists(String namespace, String typeName) throws QueryResultException;

    Collection<SDKTypeRelation> getRelationsForType(String namespace, String typeName) throws QueryException;

    Collection<FinderAttribute> getAttributesForType(String namespace, String typeName) throws QueryException;

    /**
     * Declared to throw Exception, so a caller must handle the general type, not only the query
     * exceptions used elsewhere in this interface.
     */
    InventoryItem browse(String[] pathSegments, int offset, int limit, boolean recursiveAttributes, List<String> calculatedAttributes, List<IQueryCondition> conditions, List<IQuerySortOrder> sortOrderList) throws Exception;

    IQueryResult find(IQuery query) throws NoSuchAdaptorException, QueryException;

    void invalidateCache();

    InventoryItem fetchRegisteredNamespaces() throws QueryException;

    /**
     * The list variant and the single-result variant both take the namespace and path segments the
     * result belongs to. This lets the returned item carry its path.
     */
    InventoryItem buildInventoryItemFromQueryResultList(String namespace, String[] pathSegments, IQueryResultList resultList);

    InventoryItem buildInventoryItemForQueryResultSingle(String namespace, String[] pathSegments, IQueryResultSingle result);

    Object fetchObjectByHRef(String namespace, String href);
}
