package com.vmware.o11n.sdk.queryservice;

/**
 * Immutable instance representing the result of an {@code IUriQuery}.
 */
public class QueryResultSingle extends QueryResult implements IQueryResultSingle {
    /**
     * Not final and has a setter, so it can change after construction even though the class
     * describes itself as immutable.
     */
    private IQueryResultElement element;

    /**
     * Creates a new IQueryResultSingle instance with given namespace and element value.
     * @param namespace the namespace of the adaptor setting of the result.
     * @param element the element found with the {@code IUriQuery}.
     */
    public QueryResultSingle(String namespace, IQueryResultElement element) {
        super(namespace);
        this.element = element;
    }

    @Override
    public IQueryResultElement getElement() {
        // Null means no element matched the URI.
        return element;
    }

    public void setElement(IQueryResultElement element) {
        this.element = element;
    }

    @Override
    public String toString() {
        // A null element prints as "Empty" instead of throwing.
        return getNamespace() + ".IQueryResultSingle {" + (getElement() != null ? getElement().toString() : "Empty") + "}";
    }

}
