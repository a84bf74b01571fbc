// Stand-in for the automation platform's "refers to field paths" contract.
package com.vmware.vcac.platform.content.fields.paths;

/**
 * Something referring to field paths, which can be copied with the paths rewritten.
 */
public interface HasFieldPaths {

    HasFieldPaths transform(FieldPathTransformer transformation);
}
