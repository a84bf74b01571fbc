package com.vmware.o11n.sdk.queryservice;

/**
 * One entry (key, value and display value) of a query result element.
 */
public class QueryResultEntry implements IQueryResultEntry {

    private final String key;
    private final String value;
    private final String displayValue;

    /**
     * All three fields are final, so an entry never changes after construction.
     */
    public QueryResultEntry(String key, String value, String displayValue) {
        this.key = key;
        this.value = value;
        this.displayValue = displayValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDisplayValue() {
        return displayValue;
    }

    @Override
    public String toString() {
        // Shows key and value only, e.g. "size=10"; the display value is left out.
        return key + "=" + value;
    }
}
