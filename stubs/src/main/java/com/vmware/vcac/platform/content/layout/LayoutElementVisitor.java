// Stand-in for the automation platform's visitor of form layout elements.
package com.vmware.vcac.platform.content.layout;

/**
 * Visits each kind of layout element.
 */
public interface LayoutElementVisitor<T> {

    T visit(Layout layout);

    T visit(LayoutPage page);

    T visit(LayoutSection section);

    T visit(LayoutRow row);

    T visit(LayoutFlow flow);

    T visit(LayoutPlaceholderCell placeholder);

    T visit(LayoutText text);

    T visit(LayoutExtension extension);

    T visit(LayoutField layoutField);
}
