// Stand-in for the automation platform's literal value base (typed constant of a form field).
package com.vmware.vcac.platform.content.literals;

import java.io.Serializable;

import com.vmware.vcac.platform.content.schema.DataTypeId;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * A typed constant value. Literals of the same class compare by their values when those are
 * comparable.
 */
public abstract class Literal implements Serializable, Comparable<Literal> {

    private static final long serialVersionUID = 1L;

    protected Literal() {
    }

    public abstract Object getValue();

    public abstract DataTypeId getTypeId();

    public abstract <T> T accept(LiteralVisitor<T> visitor);

    public boolean isList() {
        return false;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public int compareTo(Literal other) {
        if (other == null) {
            throw new IllegalArgumentException("Other was null");
        }
        Object own = getValue();
        Object others = other.getValue();
        if (own instanceof Number && others instanceof Number) {
            return compareDoubles(((Number) own).doubleValue(), ((Number) others).doubleValue());
        }
        if (own instanceof Comparable && own.getClass().isInstance(others)) {
            return ((Comparable) own).compareTo(others);
        }
        throw new UnsupportedOperationException("Cannot compare " + this + " to " + other);
    }

    protected static int compareDoubles(double first, double second) {
        return Double.compare(first, second);
    }

    protected static int reverseComparisonResult(int result) {
        return result > 0 ? -1 : (result < 0 ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ObjectUtil.equalObjects(getValue(), ((Literal) obj).getValue());
    }

    @Override
    public int hashCode() {
        return getValue() == null ? 0 : getValue().hashCode();
    }

    /**
     * An integer or decimal number.
     */
    public static class NumberLiteral extends Literal {
        private static final long serialVersionUID = 1L;

        private Number value;

        protected NumberLiteral() {
        }

        public NumberLiteral(Number value) {
            this.value = value;
        }

        @Override
        public Number getValue() {
            return value;
        }

        @Override
        public DataTypeId getTypeId() {
            return value instanceof Integer || value instanceof Long ? DataTypeId.INTEGER : DataTypeId.DECIMAL;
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
}
