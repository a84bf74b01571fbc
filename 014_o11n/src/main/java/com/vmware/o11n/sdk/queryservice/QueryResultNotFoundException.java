package com.vmware.o11n.sdk.queryservice;

/** 
 * Specialized Exception for signaling, that the object requested by an {@code IQuery} is not available.
 */
public class QueryResultNotFoundException extends QueryResultException {

	private static final long serialVersionUID = 1L;

	/**
	 * Standard constructor defined in {@link Throwable}
	 * 
	 * @param message the detailed error message as String.
	 */
	public QueryResultNotFoundException(String message) {
		super(message);
	}
	
	/**
	 * Standard constructor defined in {@link Throwable}
	 * 
	 * @param message the detailed error message as String.
	 * @param cause the Root cause of this Exception
	 */
	public QueryResultNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Convenience constructor creating an Exception instance containing the type and id supplied.
	 * 
	 * @param type the found type instance URI or part of the URI the {@code IAdaptor} was searching for.
	 * @param id the string identifier of the object to be queried.
	 */
	public QueryResultNotFoundException(String type, String id) {
		// A null type or id is printed as "null" in the message.
		super("Unable to find object of type '" + type + "' with id '" + id + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
	}

}
