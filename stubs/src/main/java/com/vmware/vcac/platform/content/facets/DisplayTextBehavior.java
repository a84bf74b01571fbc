// Stand-in for the automation platform's display text behaviour.
package com.vmware.vcac.platform.content.facets;

import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * The text shown for the field value; a merged behaviour replaces this one.
 */
public class DisplayTextBehavior extends Constraint {

    private static final long serialVersionUID = 1L;

    public DisplayTextBehavior() {
        super();
    }

    public DisplayTextBehavior(Evaluator value) {
        super(value);
    }

    @Override
    public DisplayTextBehavior cloneWithValue(Evaluator value) {
        return new DisplayTextBehavior(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return other;
    }
}
