/*
 * Finds the category with a given ID by querying each supported category type in turn: workflow,
 * script module, resource element and configuration element. The first type with a match wins. A
 * type with more than one match fails at once, and finding no match in any type raises
 * ResourceNotFoundException.
 */
package com.vmware.o11n.sdk.permissions;

import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link AccessRightsOwnerResolver} that resolves categories
 */
public class CategoryAccessRightsOwnerResolver extends AccessRightsOwnerResolver {

    /**
     * Shared by all instances and filled once at class load. Its insertion order sets the order in
     * which types are searched.
     */
    private static Collection<String> supportedCategoryTypes = new ArrayList<String>();

    static {
        supportedCategoryTypes.add("WorkflowCategory");
        supportedCategoryTypes.add("ScriptModuleCategory");
        supportedCategoryTypes.add("ResourceElementCategory");
        supportedCategoryTypes.add("ConfigurationElementCategory");
    }

    public CategoryAccessRightsOwnerResolver(IVSOFactoryClient factory) {
        super(factory);
    }

    @Override
    public IAccessRightsOwner getAccessRightsOwner(String id) throws RemoteException, DunesServerException {

        DunesObject result = null;
        // For example, an ID that exists only as a resource element category is queried as
        // WorkflowCategory and ScriptModuleCategory first, both returning null, and is then found
        // on the third query.
        for (String supportedType : supportedCategoryTypes) {
            result = findForId(supportedType, id);
            if (result != null) {
                break;
            }
        }

        if (result == null) {
            throw new ResourceNotFoundException(String.format("Permission owner not found for : %s ", id));
        }
        return (IAccessRightsOwner) result;
    }

    /**
     * Any exception from the query is wrapped in RestApiException. Returns the single match, null
     * when there is none, and throws when there are several.
     */
    private DunesObject findForId(String dunesType, String id) {
        DunesQueryResult queryResult = null;
        try {
            queryResult = getFactory().findForQuery(dunesType, createEqualsQuery("id", id));
        } catch (Exception e) {
            throw new RestApiException(e);
        }

        if (queryResult.getElements().size() > 1) {
            throw new RestApiException("Multiple categories found for id : " + id);
        }
        if (queryResult.getElements().size() == 1) {
            return (DunesObject) queryResult.getElements().get(0);
        }
        return null;
    }

    private DunesQuery createEqualsQuery(String property, String value) {
        DunesQuery query = new DunesQuery();
        query.setQueryElement(new QueryExpressionEqual(property, value));
        return query;
    }
}
