// Stand-in for the automation platform's builder base of object data types.
package com.vmware.vcac.platform.content.schema.builder;

import com.vmware.vcac.platform.content.common.builders.AbstractBuilder;
import com.vmware.vcac.platform.content.schema.ObjectDataType;

/**
 * Collects the parts of an object data type; subclasses build the concrete type.
 */
public abstract class ObjectDataTypeBuilder<T extends ObjectDataType, Parent> extends AbstractBuilder<T, Parent> {

    protected String componentTypeId;
    protected String componentId;
    protected String classId;
    protected String typeFilter;
    protected String label;

    public ObjectDataTypeBuilder() {
        super();
    }

    public ObjectDataTypeBuilder(Parent parent) {
        super(parent);
    }

    public ObjectDataTypeBuilder<T, Parent> withComponentTypeId(String componentTypeId) {
        this.componentTypeId = componentTypeId;
        return this;
    }

    public ObjectDataTypeBuilder<T, Parent> withComponentId(String componentId) {
        this.componentId = componentId;
        return this;
    }

    public ObjectDataTypeBuilder<T, Parent> withClassId(String classId) {
        this.classId = classId;
        return this;
    }

    public ObjectDataTypeBuilder<T, Parent> withTypeFilter(String typeFilter) {
        this.typeFilter = typeFilter;
        return this;
    }

    public ObjectDataTypeBuilder<T, Parent> withLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public abstract T build();
}
