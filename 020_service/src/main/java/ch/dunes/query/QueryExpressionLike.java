package ch.dunes.query;

/**
 * The property contains the text (without case; '*' wildcards are ignored).
 */
public class QueryExpressionLike extends QueryExpression {

    private static final long serialVersionUID = 1L;

    public QueryExpressionLike() {
    }

    public QueryExpressionLike(String name, String value) {
        super(name, value);
    }

    @Override
    public String getOperand() {
        // The value is quoted as text, e.g. "name like 'abc'".
        return "like";
    }
}
