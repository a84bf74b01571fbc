// Stand-in for the automation platform's permissible value of a field (value and label).
package com.vmware.vcac.platform.content.fields;

import java.io.Serializable;

import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * One value a field may take, with the label shown for it.
 */
public class PermissibleValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Literal underlyingValue;
    private String label;

    protected PermissibleValue() {
    }

    public PermissibleValue(Literal underlyingValue, String label) {
        this.underlyingValue = underlyingValue;
        this.label = label;
    }

    public Literal getUnderlyingValue() {
        return underlyingValue;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PermissibleValue
                && ObjectUtil.equalObjects(underlyingValue, ((PermissibleValue) obj).underlyingValue)
                && ObjectUtil.equalObjects(label, ((PermissibleValue) obj).label);
    }

    @Override
    public int hashCode() {
        return underlyingValue == null ? 0 : underlyingValue.hashCode();
    }

    @Override
    public String toString() {
        return label + "=" + underlyingValue;
    }
}
