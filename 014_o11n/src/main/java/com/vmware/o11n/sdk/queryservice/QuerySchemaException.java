package com.vmware.o11n.sdk.queryservice;

/**
 * Should be thrown during {@link IQueryService} execution if query schema check had been failed
 *
 */
public class QuerySchemaException extends QueryException {

    /** Constructor */
    public QuerySchemaException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Constructor */
    public QuerySchemaException(String message) {
        super(message);
    }

    /** Constructor */
    public QuerySchemaException(Throwable cause) {
        super(cause);
    }

    /**
     * SerializableId
     */
    private static final long serialVersionUID = 1L;

}
