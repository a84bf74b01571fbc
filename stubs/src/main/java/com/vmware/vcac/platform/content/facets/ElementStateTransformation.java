// Stand-in for the automation platform's in-place change of an element's state.
package com.vmware.vcac.platform.content.facets;

/**
 * Changes the state of an element.
 */
public abstract class ElementStateTransformation {

    /** Replaces the element's state by the transformed one. */
    public void transformState(HasElementState element) {
        ElementState state = element.getState() == null ? ElementState.DEFAULT : element.getState();
        element.setState(transform(state));
    }

    protected abstract ElementState transform(ElementState state);
}
