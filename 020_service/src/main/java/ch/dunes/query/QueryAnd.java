package ch.dunes.query;

/**
 * Both sub-queries must match.
 */
public class QueryAnd extends QueryBinaryOperator {

    private static final long serialVersionUID = 1L;

    public QueryAnd() {
    }

    public QueryAnd(QueryElement left, QueryElement right) {
        super(left, right);
    }

    @Override
    public String getOperator() {
        // Placed between the bracketed sub-queries, as in "(a) and (b)".
        return "and";
    }
}
