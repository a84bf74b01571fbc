package ch.dunes.query;

/**
 * The sub-query must not match.
 */
public class QueryNot extends QueryUnaryOperator {

    private static final long serialVersionUID = 1L;

    public QueryNot() {
    }

    public QueryNot(QueryElement queryElement) {
        super(queryElement);
    }

    @Override
    public String getOperator() {
        // Placed before the bracketed sub-query, as in "not (a == 'x')".
        return "not";
    }
}
