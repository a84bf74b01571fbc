package com.vmware.o11n.sdk.queryservice;

/**
 * A query condition: a variable, an operation and the value to compare with.
 */
public class QueryCondition implements IQueryCondition {

    private final String variable;
    private final String operation;
    private final String value;

    public QueryCondition(String variable, String operation, String value) {
        this.variable = variable;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public String getOperation() {
        return operation;
    }

    @Override
    public String getVariable() {
        return variable;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Joins the three parts with no separator, e.g. "name", "=", "a" gives "name=a", so the
        // parts cannot always be split apart again.
        return variable + operation + value;
    }
}
