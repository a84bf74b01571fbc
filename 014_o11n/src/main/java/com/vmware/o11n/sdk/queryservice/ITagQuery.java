package com.vmware.o11n.sdk.queryservice;

import java.util.List;

/**
 * The TagQuery has an additional requirement beside other simple queries. The query needs a simple type to identify
 * the required adaptors in the plugin layer. If the simple type is {@code null} the query is namespace global. 
 * 
 */
public interface ITagQuery extends IListQuery {
	
	/**
	 * The internal or external identifier of the type context, e.g. "java.util.Date" or "o11n:DateTime".
	 * If null the query is adressed to the complete namespace. 
	 * 
	 * @return requested simpletype, null if the namespace is global 
	 */
	public String getSimpleType();
	
	/**
	 * The tag conditions which need to match to fullfill the query. The {@code equals} method needs to 
	 * return true for relevant {@code ITagCondition}s.
	 * @return list of supplied tags together with the values 
	 */
	public List<ITagCondition> getTagConditions();

}
