// Stand-in for the automation platform's evaluation outcome: a value, or "ask the provider (callback)".
package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.literals.Literal;

/**
 * Outcome of evaluating: a literal value (possibly null) or a request to call back the provider.
 */
public final class EvaluationResult {

    private static final EvaluationResult CALLBACK = new EvaluationResult(null, true);

    private final Literal value;
    private final boolean callback;

    private EvaluationResult(Literal value, boolean callback) {
        this.value = value;
        this.callback = callback;
    }

    public static EvaluationResult callback() {
        return CALLBACK;
    }

    public static EvaluationResult of(Literal value) {
        return new EvaluationResult(value, false);
    }

    public boolean isCallback() {
        return callback;
    }

    public Literal getValue() {
        return value;
    }

    @Override
    public String toString() {
        return callback ? "callback" : String.valueOf(value);
    }
}
