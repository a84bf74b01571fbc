package ch.dunes.query;

/**
 * An operator on one query node.
 */
public abstract class QueryUnaryOperator extends QueryOperator {

    private static final long serialVersionUID = 1L;

    private QueryElement queryElement;

    protected QueryUnaryOperator() {
    }

    protected QueryUnaryOperator(QueryElement queryElement) {
        this.queryElement = queryElement;
    }

    public QueryElement getQueryElement() {
        return queryElement;
    }

    public void setQueryElement(QueryElement queryElement) {
        this.queryElement = queryElement;
    }

    @Override
    public String getQueryString() {
        // The child is bracketed to keep its grouping; a null child gives "not (null)".
        return getOperator() + " (" + queryElement + ")";
    }
}
