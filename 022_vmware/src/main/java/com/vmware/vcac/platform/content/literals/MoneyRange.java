package com.vmware.vcac.platform.content.literals;

import com.vmware.vcac.platform.content.schema.DataTypeId;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.ObjectUtil;

import javax.xml.bind.annotation.XmlElement;

public class MoneyRange extends MonetaryValue {
    private static final long serialVersionUID = 1L;
    
    @XmlElement(required = false)
    protected Double minValue;
    
    @XmlElement(required = false)
    protected Double maxValue;

    protected MoneyRange() {
        
        // XML and JAXB/JPA use only
    }

    /**
     * At least one bound must be non-null and max must not be below min; a null bound means
     * unbounded on that side.
     */
    public MoneyRange(Double minValue, Double maxValue) {
        validateMinMaxValues(minValue, maxValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public MoneyRange(Double minValue, Double maxValue, String currencyCode) {
        super(currencyCode);
        validateMinMaxValues(minValue, maxValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    protected void validateMinMaxValues(Double minValue, Double maxValue) {
        Assert.isTrue(minValue != null || maxValue != null, "Min and max cannot both be null");
        if (minValue != null && maxValue != null) {
            // Equal bounds are allowed, giving a single-value range where isRange() returns false.
            Assert.isTrue(ObjectUtil.isGreaterThanOrEqual(maxValue, minValue), "Max value must be greater than min value");
        }
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.Literal#getTypeId()
     */
    @Override
    public final DataTypeId getTypeId() {
        return DataTypeId.MONEY_RANGE;
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.Literal#getValue()
     */
    @Override
    public final MoneyRange getValue() {
        return this;
    }

    /**
     * Indicates if this values actually represents a range of values (min != max)
     * @return true if the min and max values differ; false if they are the same or both null
     */
    public final boolean isRange() {
        return !ObjectUtil.equalObjects(this.minValue, this.maxValue);
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.Literal#accept(com.vmware.vcac.platform.content.literals.LiteralVisitor)
     */
    @Override
    public <T> T accept(LiteralVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.MonetaryValue#multiply(java.lang.Number)
     */
    @Override
    public MoneyRange multiply(Number multiplier) {
        Assert.notNull(multiplier, "Multiplier was null");
        // Null bounds stay null; a negative multiplier swaps the order of the bounds, so
        // validation then fails unless the bounds are equal or one is null.
        return new MoneyRange(multiplyAmount(multiplier, this.minValue), multiplyAmount(multiplier, this.maxValue),
                this.currencyCode);
    }

    protected Double multiplyAmount(Number multiplier, Double amount) {
        return amount == null ? null : Double.valueOf(multiplier.doubleValue() * amount.doubleValue());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.maxValue == null) ? 0 : this.maxValue.hashCode());
        result = prime * result + ((this.minValue == null) ? 0 : this.minValue.hashCode());
        result = prime * result + ((getCurrencyCode() == null) ? 0 : getCurrencyCode().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof MoneyRange)) {
            return false;
        }
        MoneyRange other = (MoneyRange) obj;
        return ObjectUtil.equalObjects(getCurrencyCode(), other.getCurrencyCode())
                && compareLowerBounds(this.minValue, other.getMinValue()) == 0
                && compareUpperBounds(this.maxValue, other.getMaxValue()) == 0;
    }

    @Override
    public String toString() {
        return "Money[minValue=" + this.minValue + ",maxValue=" + this.maxValue + ",currencyCode="
                + getCurrencyCode() + "]";
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.MonetaryValue#compareAmountTo(com.vmware.vcac.platform.content.literals.MonetaryValue)
     */
    @Override
    protected int compareAmountTo(MonetaryValue other) {
        
        // When both this and the other are ranges, compare the bounds
        if (other instanceof MoneyRange) {
            MoneyRange otherRange = (MoneyRange) other;
            return compareRangeAmountTo(otherRange);
        } else {
            Money otherMoney = (Money) other;
            return compareAmountTo(otherMoney.getAmount());
        }
    }

    /**
     * Compares the amount (bounds) of this range with the amount (bounds) of another range
     * @param other the range to compare with
     * @return 0 if equal, < 0 if this range less than other or > 0 if greater
     */
    protected int compareRangeAmountTo(MoneyRange other) {

        // If the upper values of both ranges are equal, then check the lower values
        int result = compareUpperBounds(this.maxValue, other.getMaxValue());
        if (result == 0) {
            result = compareLowerBounds(this.minValue, other.getMinValue());
        }

        return result;
    }

    /**
     * Compares the amount (bounds) of this range with a single amount value
     * @param other the value to compare with
     * @return 0 if equal, < 0 if this range less than other or > 0 if greater
     */
    protected int compareAmountTo(double other) {

        // If the upper values is equal, then check the lower values
        int result = compareUpperBounds(this.maxValue, other);
        if (result == 0) {
            result = compareLowerBounds(this.minValue, other);
        }

        return result;
    }

    protected static int compareUpperBounds(Double own, Double other) {
        // A null upper bound means unbounded above, so it sorts after any finite upper bound.
        return compareBounds(own, other, 1);
    }

    protected static int compareLowerBounds(Double own, Double other) {
        // A null lower bound means unbounded below, so it sorts before any finite lower bound.
        return compareBounds(own, other, -1);
    }

    /**
     * Compare the values of two nullable bound. Unlike compareDoubles, this recognizes
     * null as if 'unbounded'; 
     * @param own the bound from this range
     * @param other the bound from the other range
     * @param resultIfOwnUnbounded the result to return if the own bound is null
     * @return 0 if equal, < 0 if this range less than other or > 0 if greater
     */
    protected static int compareBounds(Double own, Double other, int resultIfOwnUnbounded) {
        if (own == null) {
            return other == null ? 0 : resultIfOwnUnbounded;
        } else {
            // When only the other bound is null, the result is the opposite of the case where only
            // own is null, keeping the comparison symmetric.
            return other == null ? reverseComparisonResult(resultIfOwnUnbounded) : compareDoubles(own, other);
        }
    }

}
