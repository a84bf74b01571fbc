package com.vmware.vcac.platform.content.schema.builder;

import com.vmware.vcac.platform.content.common.builders.AbstractBuilder;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.schema.Field;
import com.vmware.vcac.platform.content.schema.Schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class SchemaBuilder implementation.
 */
public class SchemaBuilder extends AbstractBuilder<Schema, Void> {

    /**
     * Order of insertion is kept here, but build() collects into a HashSet, so the resulting
     * schema does not preserve field order.
     */
    private final List<FieldBuilder> fields = new ArrayList<FieldBuilder>();

    /**
     * Instantiates a new schema builder.
     */
    public SchemaBuilder() {
        super();
    }

    /**
     * Add a new field to the schema.
     * 
     * @return The new field builder.
     */
    public FieldBuilder addField() {
        // The field builder keeps this schema builder as its parent so callers can chain back
        // after configuring the field.
        FieldBuilder field = new FieldBuilder(this);
        this.fields.add(field);
        return field;
    }

    /**
     * Add a new field to the schema.
     * 
     * @param def
     *            The field definition.
     * @return The new field builder.
     */
    public FieldBuilder addField(FieldDefinition def) {
        // A new field is registered before copying, so the copy always lands in this schema even
        // if later chained calls fail.
        return addField().copyFrom(def);
    }

    @Override
    public Schema build() {
        // Fields that build to equal Field values collapse into one entry; adding the same
        // definition twice yields a single field in the schema.
        Set<Field> builtFields = new HashSet<Field>(fields.size());
        for (FieldBuilder fieldBuilder : fields) {
            builtFields.add(fieldBuilder.build());
        }
        return new Schema(builtFields);
    }

}
