// Stand-in for the automation platform's default value behaviour.
package com.vmware.vcac.platform.content.facets;

import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * The value a field starts with; a merged behaviour replaces this one.
 */
public class DefaultValueBehavior extends Constraint {

    private static final long serialVersionUID = 1L;

    public DefaultValueBehavior() {
        super();
    }

    public DefaultValueBehavior(Evaluator value) {
        super(value);
    }

    @Override
    public DefaultValueBehavior cloneWithValue(Evaluator value) {
        return new DefaultValueBehavior(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return other;
    }
}
