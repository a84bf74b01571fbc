// Stand-in for the automation platform's element that can sit in a layout flow.
package com.vmware.vcac.platform.content.layout;

/**
 * A cell that can also be part of a flow.
 */
public abstract class LayoutFlowElement extends LayoutCell {

    private static final long serialVersionUID = 1L;

    public abstract <T> T accept(LayoutFlowElementVisitor<T> visitor);
}
