// Stand-in for the automation platform's builder of a designer layout row (its field cells).
package com.vmware.vcac.platform.designer.data.builder;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.common.builders.AbstractBuilder;
import com.vmware.vcac.platform.designer.data.layout.DesignerLayoutCell;

/**
 * Collects the cells of a designer row.
 */
public class DesignerLayoutRowBuilder extends AbstractBuilder<List<DesignerLayoutCell>, Object> {

    private final List<DesignerLayoutFieldBuilder> fields = new ArrayList<DesignerLayoutFieldBuilder>();

    public DesignerLayoutRowBuilder() {
        super();
    }

    public DesignerLayoutFieldBuilder addField() {
        DesignerLayoutFieldBuilder field = new DesignerLayoutFieldBuilder(this);
        fields.add(field);
        return field;
    }

    @Override
    public List<DesignerLayoutCell> build() {
        List<DesignerLayoutCell> cells = new ArrayList<DesignerLayoutCell>(fields.size());
        for (DesignerLayoutFieldBuilder field : fields) {
            cells.add(field.build());
        }
        return cells;
    }
}
