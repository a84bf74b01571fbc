package com.vmware.o11n.sdk.queryservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryResultList extends QueryResultCount implements IQueryResultList {
    /**
     * Synchronized so concurrent addElement calls from several sources are safe; iterating the
     * view from getElements still needs external locking.
     */
    private final List<IQueryResultElement> elements = Collections.synchronizedList(new ArrayList<IQueryResultElement>());
    /**
     * Zero unless set; the interface also allows -1 to mean paging is not available.
     */
    private int beginIndex = 0;

    /**
     * Create a new IQueryResultList instance with the given namespace.
     * @param namespace the namespace of the adaptor returning the result.
     */
    public QueryResultList(String namespace) {
        super(namespace);
    }

    /**
     * Create a new IQueryResultList instance with the given namespace.
     * @param namespace The namespace of the query.
     * @param totalCount The total count of the matching element instances.
     */
    public QueryResultList(String namespace, int totalCount) {
        // Begin index stays 0 with this constructor.
        super(namespace, totalCount);
    }

    /**
     * Create a new IQueryResultList instance with the given namespace.
     * @param namespace The namespace of the query.
     * @param totalCount The total count of the matching element instances.
     * @param beginIndex The first returned element index of the subset.
     */
    public QueryResultList(String namespace, int totalCount, int beginIndex) {
        super(namespace, totalCount);
        this.beginIndex = beginIndex;
    }

    @Override
    public List<IQueryResultElement> getElements() {
        // Read-only view backed by the live list, so later additions show through it.
        return Collections.unmodifiableList(elements);
    }

    @Override
    public int getBeginIndex() {
        return beginIndex;
    }

    public void addElement(IQueryResultElement element) {
        elements.add(element);
    }

    public void addElements(List<IQueryResultElement> elements) {
        // Throws NullPointerException on a null list.
        this.elements.addAll(elements);
    }

    public boolean removeElement(IQueryResultElement element) {
        return elements.remove(element);
    }

    public void removeElements(List<IQueryResultElement> elements) {
        this.elements.removeAll(elements);
    }


    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }
    
    @Override
    public String toString() {
        // Lists every element, so the text can get long for large results.
        return getNamespace() + ".IQueryResultList {" + getElements().toString() + "}";
    }
}
