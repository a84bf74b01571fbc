package com.vmware.o11n.sdk.queryservice;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all query results.
 *
 */
public abstract class QueryResult implements IQueryResult {

    private final String namespace;
    /**
     * Created on the first storeData call, so results that never store data carry no map.
     */
    private Map<String, Object> extendedData;

    /**
     * Creates a new {@code QueryResult} instance with the given namespace
     *
     * @param namespace the namespace of the result.
     */
    public QueryResult(String namespace) {
        super();
        this.namespace = namespace;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    @Override
    public Object getExtendedData(String dataName) {
        // With no data stored every name returns null, the same as a name whose value was stored
        // as null.
        if (extendedData == null) {
            return null;
        }
        return extendedData.get(dataName);
    }

    /**
     * Stored the extended data.
     * @param key (String) The key for identifying the stored data.
     * @param value (Object) The data object that needs to be stored.
     */
    public void storeData(String key, Object value) {
        if (extendedData == null) {
            // Not synchronized; concurrent first stores can lose entries.
            extendedData = new HashMap<>();
        }
        extendedData.put(key, value);
    }
}
