// Stand-in for the automation platform's builder of the columns of a designer table field.
package com.vmware.vcac.platform.designer.data.builder;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.common.builders.AbstractBuilder;
import com.vmware.vcac.platform.designer.data.layout.DesignerLayoutField;

/**
 * Collects the column fields of a designer field.
 */
public class DesignerLayoutColumnsBuilder extends AbstractBuilder<List<DesignerLayoutField>, DesignerLayoutFieldBuilder> {

    private final List<DesignerLayoutField> columns = new ArrayList<DesignerLayoutField>();

    public DesignerLayoutColumnsBuilder(DesignerLayoutFieldBuilder parent) {
        super(parent);
    }

    public DesignerLayoutColumnsBuilder addFields(List<DesignerLayoutField> fields) {
        if (fields != null) {
            columns.addAll(fields);
        }
        return this;
    }

    @Override
    public List<DesignerLayoutField> build() {
        return new ArrayList<DesignerLayoutField>(columns);
    }
}
