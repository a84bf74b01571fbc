// SKELETON
package com.vmware.vim.common;

/**
 * SKELETON
 */
public interface InstanceConfig {
}
