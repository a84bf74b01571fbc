// Stand-in for the automation platform's cell of a layout row (spans a number of columns).
package com.vmware.vcac.platform.content.layout;

import java.io.Serializable;

/**
 * A cell of a layout row, spanning size columns.
 */
public abstract class LayoutCell implements LayoutElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected int size = 1;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** True when the other cell has the same attributes (ignoring identity). */
    public boolean equalsForAttributes(LayoutCell other) {
        return other != null && size == other.size && equalsForAttributesInternal(other);
    }

    protected abstract boolean equalsForAttributesInternal(LayoutCell other);
}
