package ch.dunes.query;

/**
 * The property equals the value (text compared without case).
 */
public class QueryExpressionEqual extends QueryExpression {

    private static final long serialVersionUID = 1L;

    public QueryExpressionEqual() {
    }

    public QueryExpressionEqual(String name, Object value) {
        super(name, value);
    }

    @Override
    public String getOperand() {
        // Gives text such as "age == 5" or "name == 'x'".
        return "==";
    }
}
