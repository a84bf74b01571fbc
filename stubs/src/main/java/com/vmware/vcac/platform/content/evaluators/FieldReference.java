// Stand-in for the automation platform's evaluator that reads a field value.
package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * Evaluates to the value of the field at the path.
 */
public class FieldReference extends Evaluator {

    private static final long serialVersionUID = 1L;

    private String path;

    protected FieldReference() {
    }

    public FieldReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        return EvaluationResult.of(context.getValue(path));
    }

    @Override
    public Evaluator partiallyResolveValue(EvaluationContext context, EvaluationDependencyList dependencyRegistry) {
        return dependencyRegistry.resolveOrRegister(this, context);
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public Literal getConstantValue() {
        throw new UnsupportedOperationException("A field reference has no constant value");
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        visitor.visitDependency(path);
    }

    @Override
    public FieldReference transform(FieldPathTransformer transformation) {
        return new FieldReference(transformation.transformPath(path));
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FieldReference && ObjectUtil.equalObjects(path, ((FieldReference) obj).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "path(" + path + ")";
    }
}
