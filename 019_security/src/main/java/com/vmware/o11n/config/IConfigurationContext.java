package com.vmware.o11n.config;

/**
 * Gives the configuration values (settings by key) that a check is run against.
 */
public interface IConfigurationContext {

    /**
     * The value stored under the key, or null.
     */
    Object get(String key);
}
