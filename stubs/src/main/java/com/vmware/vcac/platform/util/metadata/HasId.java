// Stand-in for the automation platform's "has an id" marker.
package com.vmware.vcac.platform.util.metadata;

/**
 * Something identified by a string id.
 */
public interface HasId {

    String getId();
}
