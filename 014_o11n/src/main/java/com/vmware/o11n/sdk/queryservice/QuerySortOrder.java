package com.vmware.o11n.sdk.queryservice;

import java.io.Serializable;

/**
 * Sort order implementation
 *
 */
public class QuerySortOrder implements IQuerySortOrder, Serializable {
    /**
     * SerializableId
     */
    private static final long serialVersionUID = 1L;

    /**
     * Raw expression, optionally prefixed with '+' or '-', read by QueryResultsProcessor to set
     * sort direction and key.
     */
    private final String sortOrder;

    /**
     * Base constructor
     *
     * @param sortOrder expression, in format
     *        [<element key>] - sorting by value in the column with specified key
     *        <namespace>:<element key>] - sorting by value in the column with
     *           specified key of the entity of the type with full qualified id is <namespace>:<name>
     *        namespace and name separated by the colon-character  - <namespace>:<name>
     */
    public QuerySortOrder(String sortOrder) {
        super();
        this.sortOrder = sortOrder;
    }

    @Override
    public String getSortOrder() {
        return sortOrder;
    }
    /**
     * Returns string representation of sort order object
     */
    @Override
    public String toString() {
        return String.format("<SortOrder %s>", getSortOrder());
    }
}
