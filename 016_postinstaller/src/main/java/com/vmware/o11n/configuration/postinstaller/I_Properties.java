package com.vmware.o11n.configuration.postinstaller;

/**
 * The settings given to the post-installer steps.
 */
public interface I_Properties {

    /**
     * The value of a setting, or null.
     */
    String getProperty(String key);
}
