package com.vmware.vcac.platform.content.schema.builder;

import com.vmware.vcac.platform.content.schema.ComplexDataType;

/**
 * The Class ComplexDataTypeBuilder implementation.
 * 
 * @param <Parent>
 *            The type of the parent builder.
 */
public class ComplexDataTypeBuilder<Parent> extends ObjectDataTypeBuilder<ComplexDataType, Parent> {

    /**
     * Instantiates a new complex data type builder.
     */
    public ComplexDataTypeBuilder() {
        super();
    }

    /**
     * Instantiates a new complex data type builder.
     *
     * @param parent
     *            The parent builder.
     */
    public ComplexDataTypeBuilder(Parent parent) {
        super(parent);
    }

    @Override
    public ComplexDataType build() {
        // Fields inherited from ObjectDataTypeBuilder are read at build time, so setters called
        // after build() affect only later builds, never an already built type.
        return new ComplexDataType(componentTypeId, componentId, classId, typeFilter, label);
    }

    /**
     * Creates a new instance of the ComplexDataTypeBuilder without parent builder.
     *
     * @return Instance of the builder.
     */
    public static ComplexDataTypeBuilder<?> create() {
        // The type argument is Object because there is no parent to return to; callers get a
        // wildcard builder and should not rely on the parent type.
        return new ComplexDataTypeBuilder<Object>();
    }
}
