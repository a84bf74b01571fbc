// SKELETON
package com.vmware.vim.jwinauth;

/**
 * SKELETON
 */
public class WinUtil {
}
