// SKELETON
package com.vmware.vim.vmomi.client.common.impl;

/**
 * SKELETON
 */
public class MethodStackContext {
}
