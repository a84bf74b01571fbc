package com.vmware.o11n.sdk.queryservice;

/**
 *
 * It signals that an error occurs while querying the {@code Inventory} element for given {@code IQuery}.
 */
public class QueryResultException extends QueryException {

    /**
     * Serialized form adds no fields to its parent.
     */
    private static final long serialVersionUID = 2L;

    /**
     * See{@link Throwable#Throwable(Throwable)}.
     *
     * @param throwable cause of this exception.
     */
	public QueryResultException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * See{@link Throwable#Throwable(String)}.
	 * 
	 * @param message description of the error
	 */
	public QueryResultException(String message) {
		super(message);
	}
	
	/**
	 * See{@link Throwable#Throwable(String, Throwable)}.
	 * 
	 * @param message description of the error
	 * @param throwable cause of this exception.
	 */
	public QueryResultException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
