package com.vmware.vcac.platform.content.literals;

import com.vmware.vcac.platform.util.Assert;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@XmlType(name = "monetaryValue")
@XmlAccessorType(XmlAccessType.NONE)
@XmlSeeAlso({ Money.class, MoneyRange.class })
@JsonIgnoreProperties({ "typeId", "list" })
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({ @JsonSubTypes.Type(value = Money.class, name = "money"),
        @JsonSubTypes.Type(value = MoneyRange.class, name = "moneyRange") })
@com.fasterxml.jackson.annotation.JsonIgnoreProperties({ "typeId", "list" })
@com.fasterxml.jackson.annotation.JsonTypeInfo(use = com.fasterxml.jackson.annotation.JsonTypeInfo.Id.NAME, property = "type", include = com.fasterxml.jackson.annotation.JsonTypeInfo.As.PROPERTY)
@com.fasterxml.jackson.annotation.JsonSubTypes({ @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value = Money.class, name = "money"),
        @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value = MoneyRange.class, name = "moneyRange") })
public abstract class MonetaryValue extends Literal {
    private static final long serialVersionUID = 1L;
    
    // Optional; a null currency code sorts before any non-null code in comparisons.
    @XmlAttribute(required = false)
    protected String currencyCode;

    protected MonetaryValue() {
        
        // XML and JAXB/JPA use only
    }

    protected MonetaryValue(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.Literal#isList()
     */
    @Override
    public final boolean isList() {
        return false;
    }

    /**
     * Multiply this monetary value by an amount
     * @param multiplier the amount to multiply
     * @return this value as a new instance
     */
    public abstract MonetaryValue multiply(Number multiplier);


    // Orders by currency code first and only then by amount, so different currencies never compare
    // by amount; for example "EUR" 100 sorts before "USD" 1.
    @Override
    public int compareTo(Literal other) {
        
        if (other == null) {
            // Null is rejected rather than sorted, and non-monetary literals cannot be compared at
            // all.
            throw new IllegalArgumentException();
        }
        else if (!(other instanceof MonetaryValue)) {
            throw new UnsupportedOperationException("Monetary values can only be compared to other monetary values");
        }
        
        MonetaryValue otherValue = (MonetaryValue)other;

        // First compare the currency codes; if different, they should not be directly compared
        int result = compareCurrencyCodes(otherValue);

        // If the currency codes match (result == 0), then compare the values
        if (result == 0) {
            result = compareAmountTo(otherValue);
        }

        return result;
    }

    /**
     * Compares the currency codes with another monetary value
     * @param other the value to compare with 
     * @return 0 if equal, < 0 if this value less than other or > 0 if greater
     */
    protected int compareCurrencyCodes(MonetaryValue other) {

        Assert.notNull(other, "Other was null");

        String otherCurrencyCode = other.getCurrencyCode();

        // If both codes are null then codes are considered equal; a null code sorts first
        if (this.currencyCode == null) {
            // Two null codes are equal; a null code sorts before any non-null one.
            return otherCurrencyCode == null ? 0 : -1;
        }
        else {
            // Plain String ordering, which is case sensitive, so "usd" and "USD" count as
            // different currencies.
            return otherCurrencyCode == null ? 1 : this.currencyCode.compareTo(otherCurrencyCode);
        }
    }

    /**
     * Compares the amounts of two monetary values. This is only called if the currency
     * codes are the same.
     * @param other the value to compare with
     * @return 0 if equal, < 0 if this value less than other or > 0 if greater
     */
    protected abstract int compareAmountTo(MonetaryValue other);
}
