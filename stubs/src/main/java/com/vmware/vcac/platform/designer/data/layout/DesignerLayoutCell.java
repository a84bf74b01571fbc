// Stand-in for the automation platform's designer-side layout cell (spans columns).
package com.vmware.vcac.platform.designer.data.layout;

import java.io.Serializable;

import com.vmware.vcac.platform.content.layout.LayoutCell;

/**
 * A designer cell spanning size columns.
 */
public abstract class DesignerLayoutCell implements DesignerLayoutElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected int size = 1;

    public DesignerLayoutCell() {
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public abstract LayoutCell convertToPresentation();
}
