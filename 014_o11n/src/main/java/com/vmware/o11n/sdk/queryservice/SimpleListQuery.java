package com.vmware.o11n.sdk.queryservice;

/**
 * Lists objects of one type in a namespace; the type can be changed after construction.
 */
public class SimpleListQuery extends ListQuery implements ISimpleListQuery {

    public SimpleListQuery(String namespace, String simpleType) {
        super(namespace);
        this.simpleType = simpleType;
    }

    public SimpleListQuery(String namespace, String simpleType, int maxResult, int startIndex) {
        super(namespace, maxResult, startIndex);
        this.simpleType = simpleType;
    }

    private String simpleType;

    @Override
    public String getSimpleType() {
        return this.simpleType;
    }

    /**
     * Sets the type of the objects, which to be collected by the query.
     * Its value should be valid <code>data type name</code> for the namespace represented by
     * the <code>namespace</code> property.
     *
     * @param simpleType
     */
    public void setSimpleType(String simpleType) {
        this.simpleType = simpleType;
    }


    @Override
    protected String attributeToString() {
        return String.format("%s, simpleType=%s",
            super.attributeToString(), getSimpleType());
    }
}
