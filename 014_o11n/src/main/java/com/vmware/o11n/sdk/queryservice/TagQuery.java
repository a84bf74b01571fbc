/*
 * Describes a list query over one simple type, narrowed by tag conditions. The conditions sit in a
 * synchronized list. Callers change it only through the add and remove methods, because
 * getTagConditions returns a read-only view.
 */
package com.vmware.o11n.sdk.queryservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagQuery extends ListQuery implements ITagQuery {

    public TagQuery(String namespace, String simpleType) {
        super(namespace);
        this.simpleType = simpleType;
    }

    private List<ITagCondition> tagConditions = Collections.synchronizedList(new ArrayList<ITagCondition>());

    @Override
    public List<ITagCondition> getTagConditions() {
        // The view is not a copy, so later additions and removals show through it.
        return Collections.unmodifiableList(this.tagConditions);
    }

    /**
     * value for <code>type</code>
     */
    private String simpleType;

    @Override
    public String getSimpleType() {
        return this.simpleType;
    }

    public void addTagCondition(ITagCondition condition) {
        this.tagConditions.add(condition);
    }

    public void addTagConditions(List<ITagCondition> conditions) {
        this.tagConditions.addAll(conditions);
    }

    public boolean removeTagCondition(ITagCondition condition) {
        // Removal matches by equals. TagCondition does not override equals, so only the same
        // instance is removed.
        return this.tagConditions.remove(condition);
    }

    public void removeTagConditions(List<ITagCondition> conditions) {
        this.tagConditions.removeAll(conditions);
    }
}
