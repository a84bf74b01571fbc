// Stand-in for the automation platform's permissible values of a field (a fixed list; dynamic lists extend it).
package com.vmware.vcac.platform.content.fields;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.HasFieldDependencies;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;

/**
 * The values a field may take. A fixed list depends on no field.
 */
public class PermissibleValueList implements HasFieldDependencies, Serializable {

    private static final long serialVersionUID = 1L;

    private List<PermissibleValue> values = new ArrayList<PermissibleValue>();

    public PermissibleValueList() {
    }

    public PermissibleValueList(List<PermissibleValue> values) {
        if (values != null) {
            this.values = new ArrayList<PermissibleValue>(values);
        }
    }

    public List<PermissibleValue> getValues() {
        return Collections.unmodifiableList(values);
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        // a fixed list reads no field
    }

    @Override
    public PermissibleValueList transform(FieldPathTransformer transformation) {
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && values.equals(((PermissibleValueList) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
