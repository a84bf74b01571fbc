// Stand-in for the automation platform's list of field paths still needed to finish an evaluation.
package com.vmware.vcac.platform.content.evaluators;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Field paths that a partial evaluation could not resolve yet.
 */
public class EvaluationDependencyList {

    private final Set<String> paths = new LinkedHashSet<String>();

    public void add(String path) {
        paths.add(path);
    }

    public Set<String> getPaths() {
        return Collections.unmodifiableSet(paths);
    }

    /**
     * The evaluator replaced by its constant value when every field it reads is in the context;
     * otherwise the missing paths are added here and the evaluator is returned unchanged.
     */
    public Evaluator resolveOrRegister(Evaluator evaluator, EvaluationContext context) {
        if (evaluator.isConstant()) {
            return evaluator;
        }
        SimpleEvaluatorDependencyVisitor visitor = new SimpleEvaluatorDependencyVisitor();
        evaluator.visitDependencies(visitor);
        boolean complete = true;
        for (String path : visitor.getRegisteredPaths()) {
            if (!context.hasValue(path)) {
                add(path);
                complete = false;
            }
        }
        if (!complete) {
            return evaluator;
        }
        EvaluationResult result = evaluator.resolveValue(context);
        return result.isCallback() ? evaluator : ConstantValue.from(result.getValue());
    }
}
