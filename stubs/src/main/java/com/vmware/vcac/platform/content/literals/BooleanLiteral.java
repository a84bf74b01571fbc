// Stand-in for the automation platform's boolean literal.
package com.vmware.vcac.platform.content.literals;

import com.vmware.vcac.platform.content.schema.DataTypeId;

/**
 * A boolean constant.
 */
public class BooleanLiteral extends Literal {

    private static final long serialVersionUID = 1L;

    public static final BooleanLiteral TRUE = new BooleanLiteral(true);
    public static final BooleanLiteral FALSE = new BooleanLiteral(false);

    private boolean value;

    protected BooleanLiteral() {
    }

    public BooleanLiteral(boolean value) {
        this.value = value;
    }

    public static BooleanLiteral valueOf(boolean value) {
        return value ? TRUE : FALSE;
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    @Override
    public DataTypeId getTypeId() {
        return DataTypeId.BOOLEAN;
    }

    @Override
    public <T> T accept(LiteralVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
