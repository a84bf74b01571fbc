// Stand-in for the automation platform's builder of schema fields.
package com.vmware.vcac.platform.content.schema.builder;

import com.vmware.vcac.platform.content.fields.builder.FieldDefinitionBuilder;
import com.vmware.vcac.platform.content.schema.Field;

/**
 * Builds a schema {@link Field}.
 */
public class FieldBuilder extends FieldDefinitionBuilder<Field, SchemaBuilder, FieldBuilder> {

    public FieldBuilder(SchemaBuilder parent) {
        super(parent);
    }

    @Override
    public Field build() {
        Field field = new Field();
        copyTo(field);
        return field;
    }
}
