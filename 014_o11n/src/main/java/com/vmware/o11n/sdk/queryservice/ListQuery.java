package com.vmware.o11n.sdk.queryservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Simple query holding only the basic parameters for a query on a list.
 *
 */
public abstract class ListQuery extends SimpleQuery implements IListQuery {
    /**
     * Defaults to false, so a new query fetches elements unless setQueryCount(true) is called.
     */
    private boolean isQueryCount = false;
    /**
     * Left at zero by the namespace-only constructor; any value not above zero is passed through
     * unchanged.
     */
    private int maxResult;
    private int startIndex;
    /**
     * Synchronized so adds and removes from several threads do not corrupt the list; iterating the
     * views returned below still needs external locking.
     */
    private final List<IQueryCondition> conditions = Collections.synchronizedList(new ArrayList<IQueryCondition>());
    private final List<IQuerySortOrder> sortOrders = Collections.synchronizedList(new ArrayList<IQuerySortOrder>());
    private Object rootObject;

    /**
     * Creates a new IListQuery instance with the given namespace.
     *
     * @param namespace namespace used for the query.
     */
    public ListQuery(String namespace) {
        super(namespace);
    }

    /**
     * Creates a new IListQuery instance with the parameters provided for paging the query results.
     *
     * @param namespace namespace of the entity on which the api operations will be performed.
     * @param maxResult max number of elements should be returned. A value grater than zero to indicate how many elements should be returned,
     *                  any other value, e.g. -1 for 'all elements' is also used.
     * @param startIndex first element which should be returned.
     */
    public ListQuery(String namespace, int maxResult, int startIndex) {
        super(namespace);
        this.maxResult = maxResult;
        this.startIndex = startIndex;
    }

    @Override
    public boolean isQueryCount() {
        return this.isQueryCount;
    }

    @Override
    public int getMaxResult() {
        return this.maxResult;
    }

    @Override
    public int getStartIndex() {
        return this.startIndex;
    }

    @Override
    public List<IQueryCondition> getConditions() {
        // Callers get a read-only view backed by the live list, so later addCondition calls show
        // through it.
        return Collections.unmodifiableList(this.conditions);
    }

    @Override
    public List<IQuerySortOrder> getSortOrders() {
        return Collections.unmodifiableList(this.sortOrders);
    }

    /**
     * Sets whether only the number of the results should be delivered.
     *
     * @param isQueryCount true if only the number should be delivered, false for all of the result elements
     */
    public void setQueryCount(boolean isQueryCount) {
        this.isQueryCount = isQueryCount;
    }

    /**
     * Sets the maximum number of elements that will be returned.
     *
     * @param maxResult max number of elements  that should be returned. Any other value beside greater than zero, e.g. -1 for 'all elements'
     *                        returns all elements matching the query.
     */
    public void setMaxResult(int maxResult) {
        this.maxResult = maxResult;
    }

    /**
     * Set the start index of the query.
     *
     * @param startIndex first element index that should be returned.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Add a single {@code IQueryCondition} of this {@code IListQuery} instance.
     *
     * @param condition condition of the query to be added.
     */
    public void addCondition(IQueryCondition condition) {
        // Duplicates are allowed; the same condition can be added twice and is then held twice.
        conditions.add(condition);
    }

    /**
     * Adds all conditions from the 'conditions' list in the given order to the end of the conditions.
     *
     * @param conditions {@code IQueryCondition} list to be added to this instance.
     */
    public void addConditions(List<IQueryCondition> conditions) {
        // Throws NullPointerException on a null list; the order of the given list is kept.
        this.conditions.addAll(conditions);
    }

    /**
     * Removes a single {@code IQueryCondition} from this {@code IListQuery} instance.
     *
     * @param condition condition of the query to be removed.
     *
     * @return {@code IQueryCondition} instance was part of this {@code IListQuery} instance
     * and was removed (true) or was not part of the condition before (false).
     */
    public boolean removeCondition(IQueryCondition condition) {
        // Removes only the first equal occurrence when a condition was added more than once.
        return conditions.remove(condition);
    }

    /**
     * Removes all conditions from the 'conditions' list from this {@code IListQuery} instance.
     *
     * @param conditions {@code IQueryCondition} list to be removed from this instance.
     */
    public void removeConditions(List<IQueryCondition> conditions) {
        // Removes every occurrence of each given condition, not just the first.
        this.conditions.removeAll(conditions);
    }

    /**
     * Add a single {@code IQuerySortOrder} of this {@code IListQuery} instance.
     *
     * @param sortOrder SortOrder of the query to be added.
     */
    public void addSortOrder(IQuerySortOrder sortOrder) {
        sortOrders.add(sortOrder);
    }


    /**
     * Adds all SortOrder from the 'SortOrders' list in the given order to the end of the SortOrders.
     *
     * @param sortOrders {@code sortOrders} list to be added to this instance.
     */
    public void addSortOrders(List<IQuerySortOrder> sortOrders) {
        this.sortOrders.addAll(sortOrders);
    }

    /**
     * Removes a single {@code SortOrders} from this {@code IListQuery} instance.
     *
     * @param sortOrder SortOrder of the query to be removed.
     *
     * @return {@code IQuerySortOrder} instance was part of this {@code IListQuery} instance
     * and was removed (true) or was not part of the sort orders before (false).
     */
    public boolean removeSortOrder(IQuerySortOrder sortOrder) {
        return sortOrders.remove(sortOrder);
    }

    /**
     * Removes all sortOrders from the 'sortOrders' list from this {@code IListQuery} instance.
     *
     * @param sortOrders {@code SortOrders} list to be removed from this instance.
     */
    public void removeSortOrders(List<IQuerySortOrder> sortOrders) {
        this.sortOrders.removeAll(sortOrders);
    }

    @Override
    public Object getRootObject() {
        return rootObject;
    }

    /**
     * Sets the root object the queried elements belong to.
     *
     * @param rootObject root object or null.
     */
    public void setRootObject(Object rootObject) {
        this.rootObject = rootObject;
    }
    
    @Override
    protected String attributeToString() {
        // Sort orders and the root object are not part of this text.
        return String.format("%s, isQueryCount:%s, maxResult:%d, startIndex:%d, conditions:[%s]", //$NON-NLS-1$
                super.attributeToString(), isQueryCount(), getMaxResult(), getStartIndex(), StringUtils.arrayToCommaDelimitedString(getConditions().toArray()));
    }
}
