package com.vmware.o11n.sdk.queryservice;

/**
 * {@code IListQuery} 의 element를 정렬하고자 하는 방향.
 */
public interface IQuerySortOrder {

	/**
	 * sort order used for the concatenated columns.
	 * 
	 * @return sort order used to order values.
	 */
	public String getSortOrder();
}
