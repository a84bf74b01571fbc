package com.vmware.o11n.sdk.queryservice;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The query service 'aggregates' on the top level all queries made against the namespaces supported by the
 * server. The namespace attribute of the query determine the target to which the given query is sent.
 * The results are collected by the query service and passed back to the caller.
 * In this sense the query service is acting as an aggregation proxy.
 *
 */
public interface IQueryService {

	/**
	 * Find a single query on its target type as defined in its {@code IQuery} instance and return the result.
	 *
	 * @param query a query which determines the target namespace and parameters required for the query.
	 * @return the result of the query.
	 *
	 * @throws NoSuchAdaptorException if no adaptor is registered with the type required for the query in its {@code IQuery} instance.
	 * @throws QueryException on other problems with the query.
	 */
	public IQueryResult find(IQuery query) throws NoSuchAdaptorException, QueryException;

	/**
	 * Returns the image representing the given simple type in the given namespace.
	 *
	 * @param simpleType the object type for which the icon should be returned.
	 * @param locale list of locales for the possible language specific icon.
	 * @return Binary data representing the image of the simple type in the namespace.
	 *
	 * @throws NoSuchAdaptorException if no adaptor is registered with the type required for the query in its {@code IQuery} instance.
	 * @throws QueryException on other problems with the query.
	 */
	public byte[] getIconForType(String simpleType, List<Locale> locale) throws NoSuchAdaptorException, QueryException;

	/**
	 * Returns names of all supported types in the namespace.
	 *
	 * @param namespace namespace of type instances for which additional types are requested.
	 * @return names of the supported types in the namespace.
	 *
	 * @throws NoSuchAdaptorException if no adaptor is registered with the type required for the query in its {@code IQuery} instance.
	 * @throws QueryException on other problems with the query.
	 */
	public Collection<String> getAvailableTypes(String namespace) throws NoSuchAdaptorException, QueryException;

}
