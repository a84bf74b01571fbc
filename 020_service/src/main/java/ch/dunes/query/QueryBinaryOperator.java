package ch.dunes.query;

/**
 * An operator on two query nodes.
 */
public abstract class QueryBinaryOperator extends QueryOperator {

    private static final long serialVersionUID = 1L;

    private QueryElement leftQueryElement;
    private QueryElement rightQueryElement;

    protected QueryBinaryOperator() {
    }

    protected QueryBinaryOperator(QueryElement left, QueryElement right) {
        this.leftQueryElement = left;
        this.rightQueryElement = right;
    }

    public QueryElement getLeftQueryElement() {
        return leftQueryElement;
    }

    public void setLeftQueryElement(QueryElement leftQueryElement) {
        this.leftQueryElement = leftQueryElement;
    }

    public QueryElement getRightQueryElement() {
        return rightQueryElement;
    }

    public void setRightQueryElement(QueryElement rightQueryElement) {
        this.rightQueryElement = rightQueryElement;
    }

    @Override
    public String getQueryString() {
        // Each side is bracketed so nesting keeps its grouping: "(a == 1) or ((b == 2) and (c ==
        // 3))". A null side prints "null".
        return "(" + leftQueryElement + ") " + getOperator() + " (" + rightQueryElement + ")";
    }
}
