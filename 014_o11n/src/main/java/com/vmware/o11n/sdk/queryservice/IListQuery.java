package com.vmware.o11n.sdk.queryservice;

import java.util.List;

/**
 * Immutable object used as parameters for query operations.
 */
public interface IListQuery extends ISimpleQuery {
	/**
	 * Reserved condition variable name, shared by every implementation of this interface.
	 */
	public final static String userInputCondition = "userInput"; //$NON-NLS-1$
    
    /**
     * Max number of elements should be returned.
     * 
     * @return Value greater than zero to indicate how many elements should be returned, 
     * any other value, e.g. -1 for 'all elements' is also used.
     */
    public int getMaxResult();
  
    /**
     * 'True' if only the count value should be computed without fetching the actual elements.
     * @return true if only the count should be calculated, false if all the elements should be returned.
     */
    public boolean isQueryCount();

    /**
     * First element which should be returned.
     *
     * @return position of the first element. >= 0
     */
    public int getStartIndex();

    /**
     * List of conditions or subconditions of a complex query.
     *
     * @return list of conditions or empty list.
     */
    public List<IQueryCondition> getConditions();

    /**
     * Sort criteria for the queried elements.
     * 
     * @return list of sort criteria or empty list.
     */
    public List<IQuerySortOrder> getSortOrders();

    /**
     * Root object the queried elements belong to.
     *
     * @return root object or null.
     */
    public Object getRootObject();
}
