package com.vmware.o11n.sdk.queryservice;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The adaptor interface the QueryService is working against. The adaptor bridges the required functionality between the JMX level
 * and the plugin layer.
 *
 */
public interface IQueryServiceAdaptor {

    /**
     * Finds one element on the URI supplied in the {@code IUriQuery}.
     *
     * @param uriQuery query containing the URI and optional locale to be used.
     * @return an {@code IQueryResultSingle} result instance with the instance found or null if no instance is matching the supplied URI.
     *
     * @throws QueryResultException
     *             is thrown if it is not possible to create result for the query
     *             because of `technical` errors (the used system is not
     *             available or similar).
     */
    public IQueryResultSingle findByUri(IUriQuery uriQuery) throws QueryResultException;

    /**
     * Find a list of element instances in the same namespace, type which are related to the parent (source) instance supplied in the {@code IRelationQuery} in the given query.
     *
     * @param relationQuery query containing the URI of the source instance, the attribute used to find the related instances and optional list of
     *                      paramters.
     * @return an {@code IQueryResultList} result including the instances found.
     * @throws QueryResultException
     *             is thrown if it is not possible to create result for the query
     *             because of `technical` errors (the used system is not
     *             available or similar).
     */
    public IQueryResultList findByRelation(IRelationQuery relationQuery) throws QueryResultException;

    /**
     * Find a list of element instances of the same type defined in the ISimpleListQuery.
     *
     * @param simpleListQuery query object defining the type and naming conditions of the instances to be returned.
     * @return an result containing all instances found or null if none are found.
     * @throws QueryResultException
     *             is thrown if it is not possible to create result for the query
     *             because of `technical` errors (the used system is not
     *             available or similar).
     */
    public IQueryResultList findByList(ISimpleListQuery simpleListQuery) throws QueryResultException;

    /**
     * Find a list of element instances in the same namespace, type which are related to the parent(source) instance supplied in the {@code INativeQuery} in the given query.
     *
     * @param nativeQuery query containing the native query instance.
     * @return an result containing all instances found or null if none are found.
     * @throws QueryResultException
     *             is thrown if it is not possible to create result for the query
     *             because of `technical` errors (the used system is not
     *             available or similar).
     */
    public IQueryResult findByNativeQuery(INativeQuery nativeQuery) throws QueryResultException;

    /**
     * Find a list of element instances in the same namespace, type based on the path supplied.
     *
     * @param pathQuery the path used to identify the element instances if any are found.
     * @return an result containing all instances found or null if none are found.
     * @throws QueryResultException
     *             is thrown if it is not possible to create result for the query
     *             because of `technical` errors (the used system is not
     *             available or similar).
     */
    public IQueryResult findByPath(IPathQuery pathQuery) throws QueryResultException;

    /** 
     * Searching elements containing a specific tag. Due to technical reasons (worst case someone defines 
     * a specific tag for all object types) the query still has to support providing a simple type name.
     * 
     * @param tagQuery the ITagQuery containing the tags to search for.
     * @return an result containing all of the matching element instances found or null if none are found.
     * @throws QueryResultException
     *             is thrown if it is not possible to create result for the query
     *             because of `technical` errors (the used system is not
     *             available or similar).
     */
    public IQueryResult findByTag(ITagQuery tagQuery) throws QueryResultException;

	/**
	 * Returns the image representing the given simple type in the given namespace.
	 *
	 * @param simpleType the object type for which the icon should be returned.
	 * @param locale locales for possible alternative language specific icons.
	 * @return Binary data representing the image of the simple type in the namespace.
	 *
     * @throws QueryIconException if the icon can not be fetched
	 */
	public byte[] getIconForSimpleType(String simpleType, List<Locale> locale) throws QueryIconException;

	/**
	 * Returns names of all instance types supported in the namespace.
	 *
	 * @param namespace namespace of instances for which the adaptor should also return types.
	 * @return names of the supported types in the namespace.
	 *
	 * @throws QueryResultException on problems retrieving the types.
	 */
	public Collection<String> getAvailableTypes(String namespace) throws QueryResultException;

}
