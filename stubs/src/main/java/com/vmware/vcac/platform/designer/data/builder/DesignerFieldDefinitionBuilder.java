// Stand-in for the automation platform's builder base of designer field definitions.
package com.vmware.vcac.platform.designer.data.builder;

import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.fields.builder.FieldDefinitionBuilder;

/**
 * Field definition builder for designer fields.
 */
public abstract class DesignerFieldDefinitionBuilder<T extends FieldDefinition, Parent, Self extends DesignerFieldDefinitionBuilder<T, Parent, Self>>
        extends FieldDefinitionBuilder<T, Parent, Self> {

    public DesignerFieldDefinitionBuilder() {
        super();
    }

    public DesignerFieldDefinitionBuilder(Parent parent) {
        super(parent);
    }

    @Override
    public void copyTo(FieldDefinition target) {
        super.copyTo(target);
    }

    @Override
    public Self copyFrom(FieldDefinition source) {
        return super.copyFrom(source);
    }
}
