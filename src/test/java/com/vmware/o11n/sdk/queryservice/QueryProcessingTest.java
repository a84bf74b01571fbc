package com.vmware.o11n.sdk.queryservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions.NoSuchPropertyException;
import com.vmware.o11n.sdk.tags.TagUtils;

/** The query service: conditions, sorting and paging over server objects, and tag conditions of requests. */
public class QueryProcessingTest {

    private static final List<Item> ITEMS = Arrays.asList(new Item("wf-b", "RUNNING", 2000), new Item("wf-a", "running", 1000),
            new Item("other", "failed", 3000), new Item("wf-c", null, 4000));

    @Test
    public void matchingElementsArePagedInArrivalOrderAndCountedInTotal() {
        QueryResultsProcessor processor = processor(1, 1, null, new QueryCondition("state", "=", "running"),
                new QueryCondition("name", "~", "WF"));
        processor.addAll(ITEMS);
        assertEquals(2, processor.total());
        assertEquals("[wf-a]", names(processor));
    }

    @Test
    public void sortedQueriesArePagedAfterSorting() {
        QueryResultsProcessor processor = processor(0, 2, "-name", new QueryCondition("name", "^", "WF-A|wf-c|wf-b"));
        processor.addAll(ITEMS);
        assertEquals(3, processor.total());
        assertEquals("[wf-c, wf-b]", names(processor));
        processor = processor(1, Integer.MAX_VALUE, "name", new QueryCondition("state", "!=", "failed"));
        processor.addAll(ITEMS);
        assertEquals("[wf-b, wf-c]", names(processor));
    }

    @Test
    public void nullAndDateValuesFollowTheirOwnRules() {
        QueryResultsProcessor processor = processor(0, Integer.MAX_VALUE, "name", new QueryCondition("state", "<", "a"));
        processor.addAll(ITEMS);
        assertEquals("[wf-c]", names(processor));
        processor = processor(0, Integer.MAX_VALUE, "name", new QueryCondition("started", ">", "1970-01-01T00:00:02.500Z"));
        processor.addAll(ITEMS);
        assertEquals("[other, wf-c]", names(processor));
        processor = processor(0, Integer.MAX_VALUE, null, new QueryCondition("started", "~", "1970"));
        processor.addAll(ITEMS);
        assertEquals(0, processor.total());
    }

    @Test
    public void elementsRefusedByValidatorsAreNeitherPagedNorCounted() {
        IQueryResultItemValidator<Item> notB = new IQueryResultItemValidator<Item>() {
            public boolean validate(Item item) {
                return !item.getName().equals("wf-b");
            }
        };
        QueryResultsProcessor processor = processor(new QueryResultsProcessor.QueryResultsProcessorBuilder()
                .validators(Arrays.<IQueryResultItemValidator<?>> asList(notB)), 1, 1, null);
        processor.addAll(ITEMS);
        assertEquals("[other]", names(processor));
        assertEquals(3, processor.total());
    }

    @Test
    public void unknownPropertiesAndNegativePagingAreRefused() {
        try {
            processor(0, 1, null, new QueryCondition("owner", "=", "x")).add(ITEMS.get(0));
            fail("an unknown property was queried");
        } catch (NoSuchPropertyException e) {
            assertTrue(e.getMessage().contains("owner"));
        }
        try {
            new QueryResultsProcessor.QueryResultsProcessorBuilder().offset(-1);
            fail("a negative start index was accepted");
        } catch (IllegalArgumentException e) {
            // refused
        }
    }

    @Test
    public void tagConditionsAreDecodedWithGlobalPrefixAndOptionalValue() throws Exception {
        List<ITagCondition> tags = TagUtils.readTagConditions(Arrays.asList("%3Aenv=prod%3Dx", "owner", "::team=a=b"));
        assertEquals("env prod=x true", tag(tags.get(0)));
        assertEquals("owner null false", tag(tags.get(1)));
        assertEquals(":team a=b true", tag(tags.get(2)));
    }

    private static String tag(ITagCondition condition) {
        return condition.getTag() + " " + condition.getValue() + " " + condition.isGlobal();
    }

    private static QueryResultsProcessor processor(int offset, int limit, String order, IQueryCondition... conditions) {
        return processor(new QueryResultsProcessor.QueryResultsProcessorBuilder(), offset, limit, order, conditions);
    }

    private static QueryResultsProcessor processor(QueryResultsProcessor.QueryResultsProcessorBuilder builder, int offset,
            int limit, String order, IQueryCondition... conditions) {
        return builder.offset(offset).limit(limit)
                .conditions(Arrays.asList(conditions))
                .orderings(order == null ? null : Arrays.<IQuerySortOrder> asList(new QuerySortOrder(order)))
                .propertyGetter(new QueryResultsProcessor.PropertyGetter() {
                    public Object get(Object item, String path) throws NoSuchMethodException {
                        try {
                            return Item.class.getMethod("get" + Character.toUpperCase(path.charAt(0)) + path.substring(1)).invoke(item);
                        } catch (NoSuchMethodException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }).converter(new QueryResultsProcessor.VCOObjectConverter() {
                    public IQueryResultElement toQueryResultElement(String namespace, Object obj, List<String> keys) {
                        return null;
                    }

                    public IQueryResultElement toQueryResultElement(String namespace, Object obj, List<String> keys, boolean details) {
                        return null;
                    }

                    public com.vmware.o11n.sdk.inventory.InventoryItem toInventoryItem(String namespace, Object obj, List<String> keys) {
                        return null;
                    }
                }).build();
    }

    private static String names(QueryResultsProcessor processor) {
        List<String> names = new ArrayList<String>();
        for (Object item : processor.rawElements()) {
            names.add(((Item) item).getName());
        }
        return names.toString();
    }

    /** A server object. */
    public static class Item {
        private final String name;
        private final String state;
        private final Date started;

        Item(String name, String state, long started) {
            this.name = name;
            this.state = state;
            this.started = new Date(started);
        }

        public String getName() {
            return name;
        }

        public String getState() {
            return state;
        }

        public Date getStarted() {
            return started;
        }
    }
}
