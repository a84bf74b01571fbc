// Stand-in for the automation platform's OData filter term ("field eq 'value'").
package com.vmware.vcac.platform.rest.client.query;

/**
 * One OData filter term, or a literal operand of such a term.
 */
public class FilterParam {

    private final String field;
    private final String operator;
    private final Object value;

    private FilterParam(String field, String operator, Object value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    /** A term "field eq value". */
    public static FilterParam equal(String field, FilterParam value) {
        return new FilterParam(field, "eq", value.getValue());
    }

    /** A string literal operand. */
    public static FilterParam string(String value) {
        return new FilterParam(null, null, value);
    }

    public String getField() {
        return field;
    }

    public String getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    private static String literal(Object value) {
        if (value instanceof String) {
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        if (operator == null) {
            return literal(value);
        }
        return field + " " + operator + " " + literal(value);
    }
}
