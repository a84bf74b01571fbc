// Stand-in for the automation platform's form field definition contract.
package com.vmware.vcac.platform.content.fields;

import com.vmware.vcac.platform.content.evaluators.HasFieldDependencies;
import com.vmware.vcac.platform.content.facets.HasElementState;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.schema.DataType;
import com.vmware.vcac.platform.content.schema.DisplayAdvice;

/**
 * A field: id, texts, data type, multiplicity, display advice, permissible values and state.
 */
public interface FieldDefinition extends HasElementState, HasFieldDependencies {

    String getId();

    void setId(String id);

    String getLabel();

    void setLabel(String label);

    String getDescription();

    void setDescription(String description);

    DataType getDataType();

    void setDataType(DataType dataType);

    boolean isMultiValued();

    void setMultiValued(boolean multiValued);

    DisplayAdvice getDisplayAdvice();

    void setDisplayAdvice(DisplayAdvice displayAdvice);

    PermissibleValueList getPermissibleValues();

    void setPermissibleValues(PermissibleValueList permissibleValues);

    @Override
    FieldDefinition transform(FieldPathTransformer transformation);
}
