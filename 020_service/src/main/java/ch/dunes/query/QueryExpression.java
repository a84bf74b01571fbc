package ch.dunes.query;

/**
 * A condition on one property: name, operand and value.
 */
public abstract class QueryExpression extends QueryElement {

    private static final long serialVersionUID = 1L;

    private String name;
    private Object value;

    protected QueryExpression() {
    }

    protected QueryExpression(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The comparison, for example "==" or "like".
     */
    public abstract String getOperand();

    @Override
    public String getQueryString() {
        return name + " " + getOperand() + " " + formatValue(value);
    }

    protected static String formatValue(Object value) {
        if (value == null) {
            // Null gives the bare word null, not a quoted text.
            return "null";
        }
        if (value instanceof String) {
            // Single quotes are doubled inside the quotes: O'Brien becomes 'O''Brien'.
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        // Other values go unquoted, e.g. 5 or true.
        return String.valueOf(value);
    }
}
