// Stand-in for the automation platform's dependency collector.
package com.vmware.vcac.platform.content.evaluators;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the visited field paths.
 */
public class SimpleEvaluatorDependencyVisitor implements EvaluatorDependencyVisitor {

    private final Set<String> registeredPaths = new LinkedHashSet<String>();

    public SimpleEvaluatorDependencyVisitor() {
    }

    @Override
    public void visitDependency(String fieldPath) {
        registeredPaths.add(fieldPath);
    }

    public Set<String> getRegisteredPaths() {
        return registeredPaths;
    }
}
