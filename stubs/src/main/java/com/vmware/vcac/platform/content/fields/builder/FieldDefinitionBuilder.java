// Stand-in for the automation platform's builder base of field definitions.
package com.vmware.vcac.platform.content.fields.builder;

import com.vmware.vcac.platform.content.common.builders.AbstractBuilder;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.facets.builder.ElementStateBuilder;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.fields.PermissibleValueList;
import com.vmware.vcac.platform.content.schema.DataType;
import com.vmware.vcac.platform.content.schema.DisplayAdvice;

/**
 * Collects the attributes of a field definition; subclasses create the concrete field.
 */
public abstract class FieldDefinitionBuilder<T extends FieldDefinition, Parent, Self extends FieldDefinitionBuilder<T, Parent, Self>>
        extends AbstractBuilder<T, Parent> {

    private String id;
    private String label;
    private String description;
    private DataType dataType;
    private boolean multiValued;
    private DisplayAdvice displayAdvice;
    private PermissibleValueList permissibleValues;
    private ElementStateBuilder<Self> state;

    public FieldDefinitionBuilder() {
        super();
    }

    public FieldDefinitionBuilder(Parent parent) {
        super(parent);
    }

    @SuppressWarnings("unchecked")
    protected Self getSelf() {
        return (Self) this;
    }

    public Self withId(String id) {
        this.id = id;
        return getSelf();
    }

    public Self withLabel(String label) {
        this.label = label;
        return getSelf();
    }

    public Self withDescription(String description) {
        this.description = description;
        return getSelf();
    }

    public Self withDataType(DataType dataType) {
        this.dataType = dataType;
        return getSelf();
    }

    public Self withMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
        return getSelf();
    }

    public Self withDisplayAdvice(DisplayAdvice displayAdvice) {
        this.displayAdvice = displayAdvice;
        return getSelf();
    }

    public Self withPermissibleValues(PermissibleValueList permissibleValues) {
        this.permissibleValues = permissibleValues;
        return getSelf();
    }

    public ElementStateBuilder<Self> withState() {
        if (state == null) {
            state = new ElementStateBuilder<Self>(getSelf());
        }
        return state;
    }

    public Self withState(ElementState elementState) {
        withState().copyFrom(elementState);
        return getSelf();
    }

    public void copyTo(FieldDefinition target) {
        if (target == null) {
            return;
        }
        target.setId(id);
        target.setLabel(label);
        target.setDescription(description);
        target.setDataType(dataType);
        target.setMultiValued(multiValued);
        target.setDisplayAdvice(displayAdvice);
        target.setPermissibleValues(permissibleValues);
        target.setState(state == null ? ElementState.DEFAULT : state.build());
    }

    public Self copyFrom(FieldDefinition source) {
        if (source != null) {
            withId(source.getId());
            withLabel(source.getLabel());
            withDescription(source.getDescription());
            withDataType(source.getDataType());
            withMultiValued(source.isMultiValued());
            withDisplayAdvice(source.getDisplayAdvice());
            withPermissibleValues(source.getPermissibleValues());
            withState(source.getState());
        }
        return getSelf();
    }

    @Override
    public abstract T build();
}
