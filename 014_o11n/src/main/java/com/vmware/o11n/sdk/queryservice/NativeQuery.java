/*
 * Holds a native query: a namespace plus an expression string and the name of the language it is
 * written in. Both are set only by the constructor and read through the getters.
 */
package com.vmware.o11n.sdk.queryservice;

public class NativeQuery extends Query implements INativeQuery {

    private String queryExpression;
    private String queryLanguage;

    public NativeQuery(String namespace, String queryExpression, String queryLanguage) {
        super(namespace);
        this.queryExpression = queryExpression;
        this.queryLanguage = queryLanguage;
    }

    @Override
    public String getQueryExpression() {
        return queryExpression;
    }

    @Override
    public String getQueryLanguage() {
        return queryLanguage;
    }

    /**
     * Appends language and expression to the namespace and locale text built by Query, so toString
     * shows all of them.
     */
    @Override
    protected String attributeToString() {
        return String.format("%s, queryLanguage:%s, queryExpression:%s", super.attributeToString(), queryLanguage, queryExpression); //$NON-NLS-1$
    }

}
