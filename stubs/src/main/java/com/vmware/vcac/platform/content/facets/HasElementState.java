// Stand-in for the automation platform's "has an element state" contract.
package com.vmware.vcac.platform.content.facets;

/**
 * A form element with a state (its facets and dependencies).
 */
public interface HasElementState {

    ElementState getState();

    void setState(ElementState state);
}
