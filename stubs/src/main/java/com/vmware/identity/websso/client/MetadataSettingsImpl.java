// SKELETON
package com.vmware.identity.websso.client;

/**
 * SKELETON
 */
public class MetadataSettingsImpl {
}
