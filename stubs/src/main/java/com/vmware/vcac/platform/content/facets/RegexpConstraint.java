// Stand-in for the automation platform's regular-expression constraint (pattern plus message).
package com.vmware.vcac.platform.content.facets;

import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * Values must match the evaluated pattern; the message tells the user what is expected. A merged
 * constraint replaces this one.
 */
public class RegexpConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    protected String message;

    public RegexpConstraint() {
        super();
    }

    public RegexpConstraint(Evaluator pattern, String message) {
        super(pattern);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public RegexpConstraint cloneWithValue(Evaluator value) {
        return new RegexpConstraint(value, message);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        return other == null ? this : other;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && ObjectUtil.equalObjects(message, ((RegexpConstraint) obj).message);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
