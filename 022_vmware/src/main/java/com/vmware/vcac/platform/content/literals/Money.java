package com.vmware.vcac.platform.content.literals;

import com.vmware.vcac.platform.content.schema.DataTypeId;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.ObjectUtil;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name="money")
public class Money extends MonetaryValue {

    private static final long serialVersionUID = 1L;
    
    @XmlElement(required = true)
    protected double amount;

    protected Money() {
     
        // Default constuctor for JAXB, et al.
    }

    public Money(double amount) {
        this.amount = amount;
    }

    public Money(double amount, String currencyCode) {
        super(currencyCode);
        this.amount = amount;
    }

    public double getAmount() {
        return this.amount;
    }
    
    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.Literal#getValue()
     */
    @Override
    public final Money getValue() {
        return this;
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.Literal#getTypeId()
     */
    @Override
    public final DataTypeId getTypeId() {
        return DataTypeId.MONEY;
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
    public Money multiply(Number multiplier) {
        Assert.notNull(multiplier, "Multiplier was null");
        // Keeps the currency code; for example 2.5 times Money(4, "USD") gives Money(10, "USD").
        return new Money(multiplier.doubleValue() * this.amount, this.currencyCode);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(amount);
        // Folds the 64-bit pattern of the double into an int, which follows Double.hashCode.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((getCurrencyCode() == null) ? 0 : getCurrencyCode().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (!(obj instanceof Money)) {
            return false;
        }
        Money other = (Money) obj;
        // Equal only when the other value is also a Money; a MoneyRange with min equal to max
        // never equals a Money.
        return ObjectUtil.equalObjects(getCurrencyCode(), other.getCurrencyCode())
                && compareDoubles(this.amount, other.getAmount()) == 0;
    }

    @Override
    public String toString() {
        return "Money[amount=" + this.amount + ",currencyCode=" + getCurrencyCode() + "]";
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.MonetaryValue#compareAmountTo(com.vmware.vcac.platform.content.literals.MonetaryValue)
     */
    @Override
    protected int compareAmountTo(MonetaryValue other) {

        // When compating to a range, compare the range to this value but reverse the result;
        // the range should be on the left side of the equation to take advantage of the
        // overload comparison method
        if (other instanceof MoneyRange) {
            MoneyRange otherRange = (MoneyRange)other;
            // The range-versus-amount comparison lives on MoneyRange, so the result is negated to
            // express it from this Money's side.
            int result = otherRange.compareAmountTo(this.amount);

            // Since the other value is a range, then flip the result to reverse it relative to this value 
            return reverseComparisonResult(result);
        }
        else {
            // Any other MonetaryValue subtype fails this cast with a ClassCastException.
            Money otherMoney = (Money)other;
            return compareDoubles(this.amount, otherMoney.getAmount());
        }
    }

}
