// SKELETON
package com.vmware.identity.websso.client;

/**
 * SKELETON
 */
public interface IDPConfiguration {
}
