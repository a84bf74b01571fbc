// Stand-in for the automation platform's visitor of the elements of a layout flow.
package com.vmware.vcac.platform.content.layout;

/**
 * Visits each kind of flow element.
 */
public interface LayoutFlowElementVisitor<T> {

    T visit(LayoutField field);

    T visit(LayoutText text);

    T visit(LayoutExtension extension);
}
