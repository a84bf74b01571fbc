// Stand-in for the automation platform's visitor of field dependencies.
package com.vmware.vcac.platform.content.evaluators;

/**
 * Told of each field path an evaluator depends on.
 */
public interface EvaluatorDependencyVisitor {

    void visitDependency(String fieldPath);
}
