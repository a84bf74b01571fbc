package com.vmware.o11n.sdk.queryservice;

/**
 * Immutable object used as parameters for query operations.
 */
public interface INativeQuery extends IQuery {

    /**
     * Query language to i.e. 'sql92', 'xpath'
     * 
     * @return language used in the {@code #getQueryExpression()} parameter.
     */
    public String getQueryLanguage();

    /**
     * Expression used to find the element in the given namespace.
     * Has to support at least the languages given in the common attributes of the inventory. 
     * If multiple languages are supported the client has to specifiy which type it uses via the attribute: {@code getQueryLanguage()}.
     * The client can query the available query expressions via the {@code IAttribute.getQueryExpressions()} method of an 
     * inventory attribute.
     * 
     * @return The query string used to find the elements.
     */
    public String getQueryExpression();

}
