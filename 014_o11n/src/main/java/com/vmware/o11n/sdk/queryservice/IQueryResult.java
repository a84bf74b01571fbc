package com.vmware.o11n.sdk.queryservice;

/**
 * Represents the result of an IQuery
 * 
 */
public interface IQueryResult {
    /**
     * Namespace for the target object i.e {@literal "com.example.myplugin"}. Intended to
     * identify the origin namespace of the query result.
     *
     * @return namespace.
     */
    public String getNamespace();

    /**
     * Gets the optional extended data (named) associated with this instance. Optional extended
     * data is intended to give extra information for dedicated (OrchestratorConfigurations
     * plugin) purposes.
     *
     * @param dataName
     *            name of expected data.
     * @return data value.
     */
    public Object getExtendedData(String dataName);
}
