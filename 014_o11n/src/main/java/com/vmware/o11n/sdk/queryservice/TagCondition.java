/*
 * Holds one tag condition: the tag name, the value it must have and whether the tag is global. All
 * three are set once in the constructor and there are no setters.
 */
package com.vmware.o11n.sdk.queryservice;

public class TagCondition implements ITagCondition {
    private boolean global;
    private String tag;
    private String value;

    public TagCondition(String tag, String tagValue, boolean isGlobal) {
        this.tag = tag;
        this.value = tagValue;
        this.global = isGlobal;
    }

    @Override
    public boolean isGlobal() {
        return this.global;
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
