/*
 * Converts server-side DunesObject instances into query-service results by finding each object's
 * catalog item type from its Dunes object name and letting that type build the element. List
 * results hold elements built without details, while single results and the one-argument
 * conversion build elements with details.
 */
package com.vmware.o11n.sdk.util;

import ch.dunes.model.dunes.DunesObject;

import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultList;
import com.vmware.o11n.sdk.queryservice.QueryResultSingle;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types.CatalogItemType;

import java.util.Collection;

public class SystemCatalogAdapterUtils {

    public static QueryResultList toQueryResultList(String namespace, Collection<? extends DunesObject> sertverObjects) {
        final QueryResultList result = new QueryResultList(namespace);
        for (final DunesObject object : sertverObjects) {
            result.addElement(toQueryResultElement(object, false));
        }
        // The total equals the collection size, so it matches the number of elements added above.
        result.setTotalCount(sertverObjects.size());
        return result;
    }

    public static QueryResultElement toQueryResultElement(DunesObject serverObj) {
        return toQueryResultElement(serverObj, true);
    }

    public static QueryResultSingle toQueryResultSingle(String namespace, DunesObject obj) {
        final QueryResultElement el = toQueryResultElement(obj);

        return new QueryResultSingle(namespace, el);
    }

    public static QueryResultElement toQueryResultElement(DunesObject serverObj, boolean withDetails) {
        // The Dunes object name alone selects the converter, so the concrete class of serverObj
        // plays no part in the choice.
        final CatalogItemType<?> type = CatalogItemType.getTypeByDunesName(serverObj.getDunesObjectName());
        return type.asQueryResultElement(serverObj, withDetails);
    }
}
