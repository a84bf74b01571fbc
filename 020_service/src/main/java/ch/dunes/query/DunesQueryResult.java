package ch.dunes.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a query: the elements returned, the total number of matches (-1 when unknown) and
 * the limit the query asked for.
 */
public class DunesQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("rawtypes")
    private List elements;
    private long totalCount;
    /**
     * No constructor sets this; it stays 0 until setMaxResultCount is called.
     */
    private int maxResultCount;

    public DunesQueryResult() {
        this(new ArrayList<Object>(), 0);
    }

    @SuppressWarnings("rawtypes")
    public DunesQueryResult(List elements, long totalCount) {
        // A null list becomes an empty one, so addElement works right after construction.
        this.elements = elements != null ? elements : new ArrayList<Object>();
        this.totalCount = totalCount;
    }

    @SuppressWarnings("rawtypes")
    public List getElements() {
        return elements;
    }

    @SuppressWarnings("rawtypes")
    public void setElements(List elements) {
        this.elements = elements;
    }

    @SuppressWarnings("unchecked")
    public void addElement(Object element) {
        elements.add(element);
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }

    /**
     * True when fewer elements were returned than matched.
     */
    public boolean isPartialResult() {
        // With totalCount -1 (unknown) this is always false. 120 matches with 50 elements returned
        // is partial.
        return totalCount > elements.size();
    }
}
