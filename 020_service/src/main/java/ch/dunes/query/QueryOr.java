package ch.dunes.query;

/**
 * One of the two sub-queries must match.
 */
public class QueryOr extends QueryBinaryOperator {

    private static final long serialVersionUID = 1L;

    public QueryOr() {
    }

    public QueryOr(QueryElement left, QueryElement right) {
        super(left, right);
    }

    @Override
    public String getOperator() {
        // Placed between the bracketed sub-queries, as in "(a) or (b)".
        return "or";
    }
}
