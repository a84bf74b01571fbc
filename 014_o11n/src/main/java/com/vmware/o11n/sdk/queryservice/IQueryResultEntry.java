package com.vmware.o11n.sdk.queryservice;

/**
 * Entry of an attribute in the IQueryResultElement.
 * 
 */
public interface IQueryResultEntry {
    /**
     * Key of the entry represents the namespace specific attributeKey.
     * 
     * @return key of the entry.
     */
    public String getKey();

    /**
     * Real (internal) value of the attribute. Maybe needed for in the client
     * for further processing.
     * 
     * @return value of the entry.
     */
    public String getValue();

    /**
     * Formatted value of the entry, intended for human consumption.
     * 
     * @return external/formatted value of the entry.
     */
    public String getDisplayValue();
}
