// Stand-in for the automation platform's builder of the column fields of a table field.
package com.vmware.vcac.platform.content.layout.builder;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.common.builders.AbstractBuilder;
import com.vmware.vcac.platform.content.layout.LayoutField;

/**
 * Collects the columns (fields) of a multi-valued complex field.
 */
public class LayoutColumnsBuilder<Parent> extends AbstractBuilder<List<LayoutField>, Parent> {

    private final List<LayoutField> columns = new ArrayList<LayoutField>();

    public LayoutColumnsBuilder(Parent parent) {
        super(parent);
    }

    public LayoutColumnsBuilder<Parent> addFields(List<LayoutField> fields) {
        if (fields != null) {
            columns.addAll(fields);
        }
        return this;
    }

    @Override
    public List<LayoutField> build() {
        return new ArrayList<LayoutField>(columns);
    }
}
