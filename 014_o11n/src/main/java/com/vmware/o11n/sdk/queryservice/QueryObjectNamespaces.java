package com.vmware.o11n.sdk.queryservice;

/**
 * This enum holds the urn namespaces that are available by default.
 * 
 */
public enum QueryObjectNamespaces {

    /**
     * PLUGIN_OBJECTS_NAMESPACE uses "*", the value meaning a query addressed to all namespaces.
     */
    SYSTEM_OBJECTS_NAMESPACE("System"), PLUGIN_OBJECTS_NAMESPACE("*");

    private final String value;

    QueryObjectNamespaces(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
