package com.vmware.o11n.sdk.queryservice;

import ch.dunes.beans.PropertyDescriptor;
import ch.dunes.log.IgnoredException;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.InventoryItem;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions.NoSuchPropertyException;
import com.vmware.o11n.sdk.util.DateUtils;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;
import org.springframework.util.comparator.NullSafeComparator;

/**
 * Object of this class is responsible for creating and manipulating query result list.
 * Since result list has a two dimensional structure with columnNames(elements) and rows(lines),
 * this class adds rows to result elements.
 * Manipulation includes filtering according to all query conditions (query criteria), ordering
 * according to the query sort order, setup share of list elements according to offset and
 * limit of list parameters (paging).
 */
public final class QueryResultsProcessor {

    /**
     * Builds, compares and orders one kind of output element from the raw objects collected by
     * add; getElements uses it to produce typed results.
     */
    private interface ResultBuilder<T> {
        T createElement(Object serverObj);

        /**
         * Creates a comparator for the given sort order expression.
         * @param sortBy sort order, optionally prefixed with '+' or '-'
         * @return comparator for the result elements
         */
        Comparator<T> createComparator(String sortBy);

        /**
         * getElements only calls this two-argument form; builders that have no detailed view
         * ignore the flag.
         */
        T createElement(Object serverObj, boolean withDetails);
    }

    /**
     * This is main data holder, which stores the result elements when added.
     * During {@link #elements()} invocation, these elements are converted,
     * sorted and paged according to the rules briefly described above.
     */
    private List<Object> elements;

    /**
     * Passed unchanged to the converter and to the returned QueryResultList.
     */
    private String namespace;

    /** Number of matching entities. Depends on {@link #conditions} */
    private int total;

    /**
     * Number of matching elements to skip before the first returned one
     */
    private int offset;

    /** Shows number of maximum result items, which should be returned in the list */
    private int limit;

    /**
     * definition of returned row columns.
     * Equals to the keys of the correlated {@link ISimpleQuery}
     */
    private List<String> keys;

    /**
     * Defined criterions to be met from processing entities, to be placed in result list
     */
    private List<IQueryCondition> conditions;

    /**
     * rules to be used for ordering processed entities in result list
     */
    private List<IQuerySortOrder> orderings;

    /**
     * Number of skipped/filtered elements
     */
    private int skipped;

    /**
     * Turns collected server objects into result elements or inventory items; build refuses a null
     * converter.
     */
    private VCOObjectConverter converter;

    /**
     * Reads the property named by each condition variable from an element; build refuses a null
     * getter.
     */
    private PropertyGetter propertyGetter;

    /**
     * Extra per-element checks run on every element that meets the conditions; an element failing
     * any of them is neither kept, counted as skipped, nor counted in the total.
     */
    private List<IQueryResultItemValidator<?>> validators;

    /** use detailed representation */
    private boolean withDetails;

    /** whether query filtered by the backing query service. */
    private boolean hasQuerySupport;

    /**
     * Counters start at zero; the lists come from the builder, which copies non-empty input and
     * stores null for empty or null input.
     */
    private QueryResultsProcessor(QueryResultsProcessorBuilder builder) {
        this.namespace = builder.namespace;
        this.total = 0;
        this.skipped = 0;
        this.offset = builder.offset;
        this.limit = builder.limit;
        this.keys = builder.keys;
        this.conditions = builder.conditions;
        this.orderings = builder.orderings;
        this.converter = builder.converter;
        this.propertyGetter = builder.propertyGetter;
        this.validators = builder.validators;
        this.withDetails = builder.withDetails;
        this.hasQuerySupport = builder.hasQuerySupport;
    }

    /**
     * Adds an object to be processed.
     *
     * @param element - Object to be added to result list.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void add(Object element) {
        // An element is kept only when conditions, in-place paging and validators all accept it.
        boolean canAddThisOne;
        boolean conditionsSatisfied;
        // Total counts every element that meets the conditions and passes the validators, whatever
        // paging then decides.
        boolean incrementTotal;

        canAddThisOne = true;
        incrementTotal = true;
        conditionsSatisfied = true;

        // 1ST order -- element should satisfy all query conditions
        if (this.conditions != null) {
            for (IQueryCondition condition : this.conditions) {
               Object value;
               try {
                  // A missing property fails the whole add with NoSuchPropertyException instead of
                  // just rejecting the element.
                  value = this.propertyGetter.get(element, condition.getVariable());
               } catch (NoSuchMethodException e) {
                  throw new NoSuchPropertyException("No such property found: "
                          + condition.getVariable(), e);
               }
               if (!isConditionSatisfied(condition, value)) {
                  canAddThisOne = false;
                  incrementTotal = false;
                  conditionsSatisfied = false;
                  break;
               }
            }
        }

        // 2ND order -- check whether the element is in its place,
        // according to "limit" and "offset"; with ordering, paging is done later
        if (orderings == null && conditionsSatisfied) {
            // When the backing query service does the filtering, elements are kept as delivered
            // without local paging.
            if (!hasQuerySupport) {
                // not order -- let user know where to stop and
                // how much entities had been skipped.
                if (this.skipped < this.offset) {
                    // need to skip this one, there are some more
                    canAddThisOne = false;
                }
                if (this.limit == 0) {
                    canAddThisOne = false;
                }

                // MAX_VALUE, the builder default, means no limit, so the size check is left out.
                if (this.limit != Integer.MAX_VALUE
                        && this.elements != null
                        && this.elements.size() >= this.limit) {
                    canAddThisOne = false;
                }
            }
        }

        // 3RD order - superimposed validation (for-instance by contained workflow token values)
        if (this.validators != null && conditionsSatisfied) {
           // Raw IQueryResultItemValidator lets each typed validator take the untyped element; a
           // validator of the wrong type fails at run time.
           for (IQueryResultItemValidator validator : this.validators) {
              if (!validator.validate(element)) {
                 canAddThisOne = false;
                 incrementTotal = false;
                 conditionsSatisfied = false;
                 break;
              }
           }
        }

        if (canAddThisOne) {
            if (this.elements == null) {
                this.elements = new ArrayList<Object>();
            }
            this.elements.add(element);
        } else if (conditionsSatisfied) {
            ++this.skipped;
        }

        if (incrementTotal) {
            ++this.total;
        }
    }

    private boolean isConditionSatisfied(final IQueryCondition condition,
            Object value) {
        // Dates are compared as instants, not as strings, so they go to the date check first.
        if (value instanceof Date) {
            return isDateConditionSatisfied(condition, (Date) value);
        }

        String op = condition.getOperation();
        // A null value passes only negative or "less than" tests, as if null sorts before every
        // value.
        if (null == value) {
           return (op.equals("!=")
                   || op.equals("!~")
                   || op.equals("<"));
        }

        // The remaining tests compare the text form case-insensitively; ">" and "<" are lexical,
        // so "10" < "9".
        String stringifiedValue = String.valueOf(value);
        if (op.equals("=")) {
            return stringifiedValue
                    .equalsIgnoreCase(condition.getValue());
        }

        if (op.equals("~")) {
            return stringifiedValue.toLowerCase().contains(
                    condition.getValue().toLowerCase());
        }

        if (op.equals("!=")) {
            return !stringifiedValue.equalsIgnoreCase(condition
                    .getValue());
        }

        if (op.equals("!~")) {
            return !stringifiedValue.toLowerCase().contains(
                    condition.getValue().toLowerCase());
        }

        if (op.equals(">")) {
            return stringifiedValue.toLowerCase().compareTo(
                    condition.getValue().toLowerCase()) > 0;
        }

        if (op.equals("<")) {
            return stringifiedValue.toLowerCase().compareTo(
                    condition.getValue().toLowerCase()) < 0;
        }

        // Example: value "b" matches "a|B|c" because one alternative equals it, ignoring case.
        if (op.equals("^")) {
            // splits the condition value in multiple by the "|" separator
            String[] valuesToCheck = condition.getValue().split("\\|");
            for (String val : valuesToCheck) {
                if (stringifiedValue.equalsIgnoreCase(val)) {
                    return true;
                }
            }
            return false;
        }
        // An operation not listed here places no restriction and accepts the element.
        return true;
    }

    private boolean isDateConditionSatisfied(final IQueryCondition condition, Date value) {
        String dateStr = condition.getValue();
        Date conditionDate;
        try {
            // A condition value that does not parse as a date rejects every element for that
            // condition.
            conditionDate = DateUtils.parse(dateStr);
        } catch (ParseException e) {
            return false;
        }
        String op = condition.getOperation();

        // This branch is never reached, because a null value is not a Date and is handled by the
        // caller.
        if (value == null) {
           return op.equals("!=");
        } else if (op.equals("=")) {
           return value.getTime() == conditionDate.getTime();
        } else if (op.equals("!=")) {
            return !value.equals(conditionDate);
        } else if (op.equals("<")) {
            return value.before(conditionDate);
        } else if (op.equals(">")) {
            return value.after(conditionDate);
        } else {
            // Operations such as "~" or "^" are not defined for dates and reject the element.
            return false;
        }
    }

    /**
     * A null collection adds nothing; each element goes through add, so total and skipped grow as
     * for single adds.
     */
    public void addAll(Collection<?> elements) {
        if (elements != null) {
            for (Object element : elements) {
                add(element);
            }
        }
    }

    private class QueryResultElementBuilder implements ResultBuilder<IQueryResultElement> {
        @Override
        public IQueryResultElement createElement(Object serverObj) {
            return converter.toQueryResultElement(namespace, serverObj, keys);
        }

        @Override
        public Comparator<IQueryResultElement> createComparator(final String sortOrder) {
            final int factor = factor(sortOrder);
            final String sortBy = sortBy(sortOrder);
            return new Comparator<IQueryResultElement>() {
                @Override
                public int compare(IQueryResultElement o1, IQueryResultElement o2) {
                    try {
                        // Values are compared case-sensitively here, with null treated as an empty
                        // string.
                        String value1 = o1.getEntry(sortBy).getValue();
                        String value2 = o2.getEntry(sortBy).getValue();
                        if (value1 == null) {
                            value1 = "";
                        }
                        if (value2 == null) {
                            value2 = "";
                        }
                        return factor * value1.compareTo(value2);
                    } catch (NoSuchKeyException nske) {
                        return 0;
                    }
                }
            };
        }

        @Override
        public IQueryResultElement createElement(Object serverObj, boolean withDetails) {
            return converter.toQueryResultElement(namespace, serverObj, keys, withDetails);
        }
    }

    private class InventoryItemBuilder implements ResultBuilder<InventoryItem> {
        @Override
        public InventoryItem createElement(Object serverObj) {
            return converter.toInventoryItem(namespace, serverObj, keys);
        }

        @Override
        public Comparator<InventoryItem> createComparator(final String sortOrder) {
            final int factor = factor(sortOrder);
            final String sortBy = sortBy(sortOrder);

            // NULL-safe comparator for simple objects
            final NullSafeComparator<Object> valueComparator =
                new NullSafeComparator<Object>(
                        new CaseInsensitiveComparator(factor), factor == 1);

            // NULL-safe comparator for attributes
            final NullSafeComparator<Attribute> comparator =
                new NullSafeComparator<Attribute>(
                    new Comparator<Attribute>() {
                        @Override
                        public int compare(Attribute o1, Attribute o2) {
                            return valueComparator.compare(o1.getValue(), o2.getValue());
                        }
                    }, factor == 1);

            return new Comparator<InventoryItem>() {
                @Override
                public int compare(InventoryItem o1, InventoryItem o2) {
                    Attribute attr1 = o1.getAttribute(sortBy);
                    Attribute attr2 = o2.getAttribute(sortBy);
                    return comparator.compare(attr1, attr2);
                }
            };
        }

        @Override
        public InventoryItem createElement(Object serverObj, boolean withDetails) {
            return createElement(serverObj);
        }
    }

    private class RawElementBuilder<U> implements ResultBuilder<U> {
        @SuppressWarnings("unchecked")
        @Override
        public U createElement(Object serverObj) {
            return (U) serverObj;
        }

        @Override
        public Comparator<U> createComparator(final String sortOrder) {
            final int factor = factor(sortOrder);
            final String sortBy = sortBy(sortOrder);

            // NULL-safe comparator for simple objects
            final NullSafeComparator<Object> comparator =
                new NullSafeComparator<Object>(
                        new CaseInsensitiveComparator(factor), factor == 1);

            return new Comparator<U>() {
                @SuppressWarnings({ "unchecked", "deprecation" })
                @Override
                public int compare(U o1, U o2) {
                    // The getter is looked up from the first element's class and also called on
                    // the second; elements of different classes can fail, and any failure counts
                    // as equal.
                    PropertyDescriptor desc = new PropertyDescriptor(sortBy, o1.getClass());
                    Method getter;
                    try {
                        getter = desc.getReadMethod();
                    } catch (NoSuchMethodException e1) {
                        return 0;
                    }
                    try {
                        Object v1 = getter.invoke(o1, (Object[])null);
                        Object v2 = getter.invoke(o2, (Object[])null);
                        return comparator.compare(v1, v2);
                    } catch(Exception e) {
                        return 0;
                    }
                }
            };
        }

        @Override
        public U createElement(Object serverObj, boolean withDetails) {
            return createElement(serverObj);
        }
    }

    /**
     * The comparator ignores the case for {@link String}s and throws
     * {@link RestApiException} for incompatible types.
     *
     */
    private static class CaseInsensitiveComparator implements Comparator<Object> {
        /**
         * 1 for ascending, -1 for descending; multiplying the comparison result reverses the
         * order.
         */
        private int factor;

        public CaseInsensitiveComparator(int factor) {
            this.factor = factor;
        }

        @Override
        @SuppressWarnings({ "rawtypes", "unchecked" })
        public int compare(Object o1, Object o2) {
            if (o1 instanceof String && o2 instanceof String) {
                return this.factor * ((String) o1).compareToIgnoreCase((String) o2);
            }

            // Comparable values of different types usually throw ClassCastException rather than
            // RestApiException.
            if (o1 instanceof Comparable && o2 instanceof Comparable) {
                return this.factor * ((Comparable) o1).compareTo(o2);
            }

            throw new RestApiException("Not comparable...");
        }
    }

    /**
     * Example: "-name" gives -1, and "+name", "name" or a blank order give 1.
     */
    private int factor(final String sortOrder) {
        int factor;
        if (StringUtils.hasText(sortOrder)) {
            if (sortOrder.charAt(0) == '+') {
                factor = 1;
            } else if (sortOrder.charAt(0) == '-') {
               factor = -1;
            } else {
                factor = 1;
            }
        } else {
            factor = 1;
        }
        return factor;
    }

    /**
     * Removes a leading '+' or '-'; a blank order sorts by "name".
     */
    private String sortBy(final String sortOrder) {
        String sortBy;
        if (StringUtils.hasText(sortOrder)) {
            if (sortOrder.charAt(0) == '+') {
                sortBy = sortOrder.substring(1);
            } else if (sortOrder.charAt(0) == '-') {
               sortBy = sortOrder.substring(1);
            } else {
                sortBy = sortOrder;
            }
        } else {
            sortBy = "name";
        }
        return sortBy;
    }


    /**
     * Retrieves all processed objects, converts the object into {@link IQueryResultElement}
     * gives them sorted depending to the sort order
     * defined as first ordering rule(second order is ignored)
     * and put all to {@link QueryResultList} result object.
     *
     * @return <code>QueryResultList</code> object.
     * @see QueryResultList
     */
    public IQueryResultList elements() {
        // total and offset describe the whole query, not just the page returned.
        List<IQueryResultElement> result = getElements(new QueryResultElementBuilder());
        QueryResultList qrList = new QueryResultList(this.namespace, this.total, this.offset);
        qrList.addElements(result);
        return qrList;
    }

    /**
     * @return list with the raw objects returned by the query services.
     * @param <U>
     */
    @SuppressWarnings("unchecked")
    public <U> List<U> rawElements() {
        List<U> result = getElements(new RawElementBuilder<U>());
        return result;
    }

    /**
     * Converts, sorts and pages the collected elements.
     *
     * @param <T>
     * @param callback builder used to convert and compare the elements
     * @return the resulting elements
     */
    private <T> List<T> getElements(ResultBuilder<T> callback) {
        // Elements that fail to convert or convert to null are dropped, so paging counts only
        // elements that converted.
        List<T> result = new ArrayList<T>();
        if (this.elements != null) {
            for (Object el : this.elements) {
                try {
                    T element = callback.createElement(el, this.withDetails);
                    if (element != null) {
                        result.add(element);
                    }
                } catch (Exception e) {
                    // Shouldn't stop the whole query for one element - skip it and continue.
                    IgnoredException.ignore(e);
                }
            }

            // now it is ok to execute sorting
            if (this.orderings != null && !this.orderings.isEmpty() && result.size() > 1) {
                // Only the first ordering is used; any further orderings are ignored.
                String sortOrder = this.orderings.get(0).getSortOrder();
                // sorting should be done here
                Collections.sort(result, callback.createComparator(sortOrder));
            }

            // paging should be done here, if paging required and if there are some elements
            if (this.orderings != null && !result.isEmpty()) {
                int fromIndex = this.offset;
                // Example: offset 10 over 4 results gives the empty range 4 to 4 instead of an
                // exception.
                if (fromIndex > result.size()) {
                    fromIndex = result.size();
                }
                int toIndex;
                if (this.limit == Integer.MAX_VALUE) {
                    toIndex = result.size();
                } else {
                    // Example: offset 2 with limit 3 over 4 results gives indexes 2 to 4.
                    toIndex = fromIndex + this.limit;
                    if (toIndex >= result.size()) {
                        toIndex = result.size();
                    }
                }
                // subList returns a view backed by the converted list, not a copy.
                result = result.subList(fromIndex, toIndex);
            }
        }
        return result;
    }

    /**
     * Query support for counting total available elements independently on limit, offset value.
     *
     * @return the total
     */
    public int total() {
        return total;
    }

    /**
     * @return the startIndex
     */
    public int offset() {
        return offset;
    }

    /**
     * @return the maxResult
     */
    public int limit() {
        return limit;
    }

    /**
     * @return the keys
     */
    public List<String> keys() {
        // Throws NullPointerException when keys were empty, since the builder then stores null;
        // the same holds for conditions and orderings.
        return Collections.unmodifiableList(this.keys);
    }

    /**
     * @return the conditions
     */
    public List<IQueryCondition> conditions() {
        return Collections.unmodifiableList(this.conditions);
    }

    /**
     * @return the orderings
     */
    public List<IQuerySortOrder> orderings() {
        return Collections.unmodifiableList(this.orderings);
    }

    @SuppressWarnings("all") //$JL-SYNC$
    public static class QueryResultsProcessorBuilder {

        private String namespace;

        private int offset = 0;

        /**
         * MAX_VALUE means no limit, and both paging paths check for it.
         */
        private int limit = Integer.MAX_VALUE;

        private List<String> keys;

        private List<IQueryCondition> conditions;

        private List<IQuerySortOrder> orderings;

        private PropertyGetter propertyGetter;

        private VCOObjectConverter converter;

        private List<IQueryResultItemValidator<?>> validators;

        private boolean withDetails;

        private boolean hasQuerySupport;

        public QueryResultsProcessor build() {
            // Only the getter and converter are required; every other setting has a usable
            // default.
            if (this.propertyGetter == null || this.converter == null) {
                throw new IllegalStateException("propertyGetter or converter is null.");
            }
            return new QueryResultsProcessor(this);
        }

        public QueryResultsProcessorBuilder namespace(String value) {
            this.namespace = value;
            return this;
        }

        public QueryResultsProcessorBuilder offset(int value) {
            if (value < 0) {
                throw new IllegalArgumentException("Non-negative value expected for 'startIndex' parameter");
            }
            this.offset = value;
            return this;
        }

        public QueryResultsProcessorBuilder limit(int value) {
            if (value < 0) {
                throw new IllegalArgumentException("Non-negative value expected for 'maxResult' parameter");
            }
            this.limit = value;
            return this;
        }

        public QueryResultsProcessorBuilder keys(List<String> value) {
            if (value != null && !value.isEmpty()) {
                // The list is copied so later changes by the caller do not affect the processor;
                // empty becomes null.
                this.keys = new ArrayList<String>(value);
            } else {
               this.keys = null;
            }
            return this;
        }

        public QueryResultsProcessorBuilder conditions(List<IQueryCondition> value) {
            if (value != null && !value.isEmpty()) {
                this.conditions = new ArrayList<IQueryCondition>(value);
            } else {
                this.conditions = null;
            }
            return this;
        }

        public QueryResultsProcessorBuilder orderings(List<IQuerySortOrder> value) {
            if (value != null && !value.isEmpty()) {
                this.orderings = new ArrayList<IQuerySortOrder>(value);
            } else {
                this.orderings = null;
            }
            return this;
        }

        public QueryResultsProcessorBuilder validators(List<IQueryResultItemValidator<?>> value) {
            if (value != null && !value.isEmpty()) {
                this.validators = new ArrayList<IQueryResultItemValidator<?>>(value);
            } else {
                this.validators = null;
            }
            return this;
        }

        public QueryResultsProcessorBuilder withDetails(boolean value) {
            this.withDetails = value;
            return this;
        }

        public QueryResultsProcessorBuilder hasQuerySupport(boolean value) {
            this.hasQuerySupport = value;
            return this;
        }


        public QueryResultsProcessorBuilder propertyGetter(PropertyGetter getter) {
            this.propertyGetter = getter;
            return this;
        }

        public QueryResultsProcessorBuilder converter(VCOObjectConverter converter) {
            this.converter = converter;
            return this;
        }

    }

    /**
     * Implementations supply the namespace-specific conversion of server objects.
     */
    public static abstract class VCOObjectConverter {
        public abstract IQueryResultElement toQueryResultElement(String namespace,
                Object serverObj, List<String> keys);

        public abstract IQueryResultElement toQueryResultElement(String namespace,
                Object serverObject, List<String> keys, boolean withDetails);
        public abstract InventoryItem toInventoryItem(String namespace, Object serverObj,
                List<String> keys);
    }

    /**
     * path is the condition variable passed from add; a missing property must be reported with
     * NoSuchMethodException.
     */
    public static abstract class PropertyGetter {
        public abstract Object get(Object serverObj, String path) throws NoSuchMethodException;
    }

    public List<InventoryItem> inventoryElements() {
        return getElements(new InventoryItemBuilder());
    }

}
