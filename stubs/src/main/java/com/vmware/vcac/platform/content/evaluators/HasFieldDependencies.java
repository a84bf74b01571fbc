// Stand-in for the automation platform's "depends on field values" contract.
package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.fields.paths.HasFieldPaths;

/**
 * Something whose value depends on fields; the visitor is told each field path it reads.
 */
public interface HasFieldDependencies extends HasFieldPaths {

    void visitDependencies(EvaluatorDependencyVisitor visitor);
}
