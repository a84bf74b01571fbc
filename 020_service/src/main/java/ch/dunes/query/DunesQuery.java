package ch.dunes.query;

import java.io.Serializable;

/**
 * A query: a query tree and the maximum number of results (0 or less: no limit).
 */
public class DunesQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private QueryElement queryElement;
    /**
     * Starts at 0, so a query built without a count has no limit.
     */
    private long queryMaxCount;

    public DunesQuery() {
    }

    public DunesQuery(QueryElement queryElement) {
        this.queryElement = queryElement;
    }

    public DunesQuery(QueryElement queryElement, long queryMaxCount) {
        this.queryElement = queryElement;
        this.queryMaxCount = queryMaxCount;
    }

    public QueryElement getQueryElement() {
        return queryElement;
    }

    public void setQueryElement(QueryElement queryElement) {
        this.queryElement = queryElement;
    }

    public long getQueryMaxCount() {
        return queryMaxCount;
    }

    @Override
    public String toString() {
        // Prints the tree through its query text, e.g. "DunesQuery[(a == 'x') and (b == 'y'),
        // max=0]".
        return "DunesQuery[" + queryElement + ", max=" + queryMaxCount + "]";
    }
}
