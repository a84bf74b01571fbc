/*
 * Resolves an access rights owner by querying one fixed object type, chosen at construction from a
 * REST namespace such as "actions" (mapped to "ScriptModule"). Unlike the package and category
 * resolvers, a failed lookup returns null instead of throwing.
 */
package com.vmware.o11n.sdk.permissions;

import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.RestApiException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * The default {@link AccessRightsOwnerResolver} used to find persistent models
 * that implement {@link IAccessRightsOwner}
 */
public class DefaultAccessRightsOwnerResolver extends AccessRightsOwnerResolver {

    /**
     * Static and shared. Only these six namespaces are accepted. Any other namespace, including
     * "categories" or "server", is rejected by the constructor.
     */
    private static Map<String, String> restNamespaceToDunesObjectNameMap = new HashMap<String, String>();

    static {
        restNamespaceToDunesObjectNameMap.put("packages", "Package");
        restNamespaceToDunesObjectNameMap.put("actions", "ScriptModule");
        restNamespaceToDunesObjectNameMap.put("workflows", "Workflow");
        restNamespaceToDunesObjectNameMap.put("tasks", "Task");
        restNamespaceToDunesObjectNameMap.put("configurations", "ConfigurationElement");
        restNamespaceToDunesObjectNameMap.put("resources", "ResourceElement");
    }

    /**
     * Object type name passed to findForQuery. It is set from the namespace map in the
     * constructor.
     */
    String dunesObjectName;

    /**
     *
     * @param factory
     *            {@link IVSOFactoryClient}
     * @param restNamespace
     *            REST API namespace that resolves to the DunesObject of this
     *            resolver
     */
    public DefaultAccessRightsOwnerResolver(IVSOFactoryClient factory, String restNamespace) {
        super(factory);
        // Resolving here makes an unknown namespace fail when the resolver is built, not on the
        // first lookup.
        setDunesObjectName(resolveDunesObjectName(restNamespace));
    }

    public void setDunesObjectName(String dunesObjectName) {
        this.dunesObjectName = dunesObjectName;
    }

    public String getDunesObjectName(String dunesObjectName) {
        return this.dunesObjectName;
    }

    /**
     * Returns the first query result if it is an IAccessRightsOwner. It returns null when there is
     * no result or the first result is of another type; later results are not examined.
     */
    @Override
    public IAccessRightsOwner getAccessRightsOwner(String id) throws RemoteException, DunesServerException {
        DunesQuery query = new DunesQuery(new QueryExpressionEqual("id", id));
        DunesQueryResult result = getFactory().findForQuery(dunesObjectName, query);

        IAccessRightsOwner accessRightsOwner = null;

        if (!result.getElements().isEmpty()) {
            if (result.getElements().get(0) instanceof IAccessRightsOwner) {
                accessRightsOwner = (IAccessRightsOwner) result.getElements().get(0);
            }
        }
        return accessRightsOwner;
    }

    /**
     * For example, "workflows" gives "Workflow". A namespace missing from the map gives null from
     * the map and becomes a RestApiException naming that namespace.
     */
    private String resolveDunesObjectName(String restNamespace) {
        String dunesObjectName = restNamespaceToDunesObjectNameMap.get(restNamespace);
        if (null == dunesObjectName) {
            throw new RestApiException("Invalid permissions owner type : " + restNamespace);
        }

        return dunesObjectName;
    }
}
