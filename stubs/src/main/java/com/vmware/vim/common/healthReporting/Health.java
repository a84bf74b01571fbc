// SKELETON
package com.vmware.vim.common.healthReporting;

/**
 * SKELETON
 */
public class Health {
}
