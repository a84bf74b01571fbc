package com.vmware.o11n.sdk.queryservice;

public class QueryResultCount extends QueryResult implements IQueryResultCount {
    /**
     * -1 means no count was supplied; the namespace-only constructor leaves it there.
     */
    private int totalCount = -1;

    /**
     * Create a new IQueryResultCount instance with the given namespace.
     * @param namespace the namespace of the adaptor returning the result.
     */
    public QueryResultCount(String namespace) {
        super(namespace);
    }

    /**
     * Create a new IQueryResultCount instance with the given namespace.
     * @param namespace The namespace of the query.
     * @param totalCount The total count of the matching element instances.
     */
    public QueryResultCount(String namespace, int totalCount) {
        super(namespace);
        this.totalCount = totalCount;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
