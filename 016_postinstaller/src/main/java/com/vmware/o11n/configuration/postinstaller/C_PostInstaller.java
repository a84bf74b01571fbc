package com.vmware.o11n.configuration.postinstaller;

/**
 * Marks the classes that are steps of the post-installer.
 */
public interface C_PostInstaller {
}
