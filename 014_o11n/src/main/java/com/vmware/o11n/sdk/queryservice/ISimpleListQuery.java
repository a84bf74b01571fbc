package com.vmware.o11n.sdk.queryservice;

/**
 * Immutable object used as parameters for query operations.
 */
public interface ISimpleListQuery extends IListQuery {
	
	/**
	 * The internal or external identifier of the type context, e.g. java.util.Date or DateTime.
	 * 
	 * @return required simple type instances in the result.
	 */
	public String getSimpleType();

}
