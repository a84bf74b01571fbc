// Stand-in for the automation platform's string literal (base of secure strings).
package com.vmware.vcac.platform.content.literals;

import com.vmware.vcac.platform.content.schema.DataTypeId;

/**
 * A string constant.
 */
public class StringBasedLiteral extends Literal {

    private static final long serialVersionUID = 1L;

    protected String value;

    protected StringBasedLiteral() {
    }

    public StringBasedLiteral(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public DataTypeId getTypeId() {
        return DataTypeId.STRING;
    }

    @Override
    public <T> T accept(LiteralVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return value;
    }
}
