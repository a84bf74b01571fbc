package com.vmware.vcac.platform.content.literals;

import com.vmware.vcac.platform.content.schema.DataTypeId;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="secureString")
public class SecureStringLiteral extends StringBasedLiteral {

    private static final long serialVersionUID = 1L;
    
    /**
     * A commonly used 'empty' secure string instance. This instance is shared,
     * so it should only be used by read-only operations.
     */
    public static final SecureStringLiteral EMPTY = new SecureStringLiteral("");

    /**
     * The text shown in place of a secure string value.
     */
    public static final String MASKED_VALUE = "********";
    
    /**
     * A commonly used masked secure string instance. This instance is shared,
     * so it should only be used by read-only operations.
     */
    public static final SecureStringLiteral MASKED = new SecureStringLiteral(MASKED_VALUE);

    protected SecureStringLiteral() {
        
        // XML and JAXB/JPA use only
    }
    
    public SecureStringLiteral(String value) {
        super(value);
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.Literal#getTypeId()
     */
    @Override
    public final DataTypeId getTypeId() {
        return DataTypeId.SECURE_STRING;
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.literals.Literal#accept(com.vmware.vcac.platform.content.literals.LiteralVisitor)
     */
    @Override
    public <T> T accept(LiteralVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // Never includes the value, so logging this literal does not expose the secret.
        return "SecureString[********]";
    }

}
