// Stand-in for the automation platform's field path rewriting callback.
package com.vmware.vcac.platform.content.fields.paths;

/**
 * Rewrites a field path (e.g. adds or removes a prefix).
 */
public interface FieldPathTransformer {

    String transformPath(String path);
}
