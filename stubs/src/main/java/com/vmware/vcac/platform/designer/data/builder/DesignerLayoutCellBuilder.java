// Stand-in for the automation platform's builder contract of designer layout cells.
package com.vmware.vcac.platform.designer.data.builder;

import com.vmware.vcac.platform.designer.data.layout.DesignerLayoutCell;

/**
 * Builds a designer cell spanning some columns.
 */
public interface DesignerLayoutCellBuilder<T extends DesignerLayoutCell> {

    int getSpan();

    DesignerLayoutCellBuilder<T> withSpan(int span);

    T build();
}
