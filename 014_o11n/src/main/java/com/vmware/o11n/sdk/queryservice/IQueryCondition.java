package com.vmware.o11n.sdk.queryservice;

/**
 * Object representing one condition in a complex {@code IListQuery}.
 *
 */
public interface IQueryCondition {

    /**
     * The expression representing the operation used for this condition.
     * The operation is one of the expressions defined in the interface {@code IAttribute}.
     * 
     * @return operation used in this condition
     */
    public String getOperation();

    /**
     * The variable of the condition. The variable is one of the attribute keys
     * defined for the parent namespace's {@code IAttributeSpec} class.
     * 
     * @see IListQuery#getNamespace()
     *
     * @return key of the attribute, that operation should be applied to.
     */
    public String getVariable();

    /**
     * The value for the operation. Could be null for unary-operation.
     * 
     * @return value to compare to or null.
     */
    public String getValue();
}
