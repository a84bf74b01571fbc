// Stand-in for the automation platform's permissible values fetched from a provider, with parameters taken from fields.
package com.vmware.vcac.platform.content.fields;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.params.ParameterMappingCollection;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * Values asked from the field's provider; the parameter mappings say which field values are passed.
 */
public class DynamicPermissibleValueList extends PermissibleValueList {

    private static final long serialVersionUID = 1L;

    private ParameterMappingCollection parameters;

    protected DynamicPermissibleValueList() {
    }

    public DynamicPermissibleValueList(ParameterMappingCollection parameters) {
        this.parameters = parameters;
    }

    public ParameterMappingCollection getParameters() {
        return parameters == null ? ParameterMappingCollection.EMPTY : parameters;
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        getParameters().visitDependencies(visitor);
    }

    @Override
    public DynamicPermissibleValueList transform(FieldPathTransformer transformation) {
        return new DynamicPermissibleValueList(parameters == null ? null : parameters.transform(transformation));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DynamicPermissibleValueList
                && ObjectUtil.equalObjects(getParameters(), ((DynamicPermissibleValueList) obj).getParameters());
    }

    @Override
    public int hashCode() {
        return getParameters().hashCode();
    }
}
