// Stand-in for the automation platform's paged OData request (a query plus page number and size).
package com.vmware.vcac.platform.rest.client.query;

/**
 * An {@link OdataQuery} asked for one page at a time.
 */
public class PageOdataRequest {

    public static final int DEFAULT_PAGE_SIZE = 20;

    private final OdataQuery query;
    private final int page;
    private final int pageSize;

    public PageOdataRequest(OdataQuery query, int page, int pageSize) {
        this.query = query;
        this.page = page;
        this.pageSize = pageSize;
    }

    /** First page of the query with the default page size. */
    public static PageOdataRequest page(OdataQuery query) {
        return new PageOdataRequest(query, 1, DEFAULT_PAGE_SIZE);
    }

    public OdataQuery getQuery() {
        return query;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public String toString() {
        return query + "&page=" + page + "&limit=" + pageSize;
    }
}
