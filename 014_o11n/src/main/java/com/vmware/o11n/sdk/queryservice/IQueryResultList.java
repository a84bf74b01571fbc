package com.vmware.o11n.sdk.queryservice;

import java.util.List;

/**
 * Represents the result of an {@code IListQuery} with list of elements
 * and their total count.
 * 
 */
public interface IQueryResultList extends IQueryResultCount {
	/**
	 * Gets element list of the {@code IListQuery} result or specific subset of elements
	 * based on provided pagination parameters.
	 * 
	 * @return list of type instances or empty list if no elements are matching.
	 */
	public List<IQueryResultElement> getElements();

	/**
	 * Get index offset to which this result starts or -1 if paging is not
	 * available.
	 * 
	 * @return begin index or -1.
	 */
	public int getBeginIndex();
}
